/*
 * Runs the splash, login, signup and language screens and the update dialog under Robolectric
 * against the TestBackend server. Results are read from started intents, toasts, dialogs, section
 * visibility and the "laxmi777_prefs" preferences. Screens reach the network off the main thread,
 * so waitFor keeps draining the main looper until a condition holds. LoginActivity moves between
 * the CHECK, LOGIN and SIGNUP modes. The login and check helpers drive it by typing a mobile,
 * clicking btnAction and waiting for the section that the server's answer shows.
 */
package com.renverex.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import app.prefs.UpdateDialogManager
import com.renverex.TestBackend
import com.renverex.network.AppVersionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun start() = TestBackend.start()

    /**
     * Tries 200 rounds of idle plus a 50 ms sleep, about 10 s in all, before failing the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    /**
     * These preferences hold the user_mobile and is_logged_in keys that the login tests read.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("laxmi777_prefs", 0)

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun nextScreen(activity: android.app.Activity): String? {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in next from
        // inside the condition rather than read a second time.
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        // Moving on must also finish the screen that was left.
        assertTrue(activity.isFinishing)
        return next!!.component?.className
    }

    @Test
    fun splashOffersANewerVersionAndLaterGoesOnToLogin() {
        val app = RuntimeEnvironment.getApplication()
        // Reporting installed version code 1 makes the server's version count as newer, so splash
        // stops at the update dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 1
        val activity = splash()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // While the dialog is showing, splash has started no other screen.
        assertTrue(shadowOf(activity).nextStartedActivity == null)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Choosing the negative button lets splash continue to LoginActivity.
        assertEquals(LoginActivity::class.java.name, nextScreen(activity))
    }

    @Test
    fun forcedUpdateStaysShownAfterUpdateNow() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The dialog is shown directly from version data, which the test name describes as a
        // forced update.
        UpdateDialogManager(activity).showUpdateDialog(AppVersionData(true, true, "Fixes", "1.5", "https://example.com/app.apk"))
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button opens the download link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        // The dialog is still showing after the link opens, so a forced update cannot be dismissed
        // this way.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun splashWithStoredSessionOpensHome() {
        // loggedInUser saves the session through UserSessionStore before splash starts, so splash
        // finds a stored user.
        TestBackend.loggedInUser("Ravi", "pass1234")
        assertEquals(HomeActivity::class.java.name, nextScreen(splash()))
    }

    private fun login(mobile: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.etMobile.setText(mobile)
        return activity
    }

    private fun check(activity: LoginActivity, section: View) {
        activity.btnAction.performClick()
        waitFor { section.visibility == View.VISIBLE }
    }

    @Test
    fun checkMobileShowsPasswordForKnownNumberAndSignupForNewOne() {
        // loggedInUser returns the number it registered, so the server knows this mobile.
        val known = login(TestBackend.loggedInUser("Ravi", "pass1234"))
        check(known, known.passwordSection)
        assertEquals(LoginActivity.Mode.LOGIN, known.mode)
        assertEquals("LOGIN", known.btnAction.text.toString())
        // In LOGIN mode the signup fields stay hidden.
        assertEquals(View.GONE, known.signupSection.visibility)

        // A number from newMobile has never been registered, so the check answers with the signup
        // section.
        val fresh = login(TestBackend.newMobile())
        check(fresh, fresh.signupSection)
        assertEquals(LoginActivity.Mode.SIGNUP, fresh.mode)
        assertEquals("SIGN UP", fresh.btnAction.text.toString())
    }

    @Test
    fun loginWithWrongPasswordShowsServerMessageAndRightOneOpensHome() {
        val mobile = TestBackend.loggedInUser("Ravi", "pass1234")
        // Clears the stored session so that the is_logged_in check below proves the login itself
        // wrote it.
        prefs().edit().clear().commit()
        val activity = login(mobile)
        check(activity, activity.passwordSection)
        activity.etPassword.setText("wrong1")
        activity.btnAction.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Incorrect password" }
        activity.etPassword.setText("pass1234")
        activity.btnAction.performClick()
        assertEquals(HomeActivity::class.java.name, nextScreen(activity))
        assertEquals(mobile, prefs().getString("user_mobile", null))
        assertTrue(prefs().getBoolean("is_logged_in", false))
    }

    @Test
    fun checkedMistakesShowTheirMessagesAndStartNothing() {
        // An empty number and then a 5-digit number are each refused with a toast before any
        // request, and the mode stays CHECK.
        val activity = login("")
        activity.btnAction.performClick()
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast())
        activity.etMobile.setText("98765")
        activity.btnAction.performClick()
        assertEquals("Please enter a valid 10-digit mobile number", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity.Mode.CHECK, activity.mode)
        // Forgot password checks the typed number the same way before doing anything.
        activity.findViewById<View>(com.renverex.R.id.tvForgotPassword).performClick()
        assertEquals("Please enter a valid 10-digit mobile number", ShadowToast.getTextOfLatestToast())

        val fresh = login(TestBackend.newMobile())
        check(fresh, fresh.signupSection)
        // A one-letter name is refused first, then a 2-digit PIN, since the PIN needs at least 4
        // digits.
        fresh.etName.setText("R")
        fresh.etPin.setText("1234")
        fresh.btnAction.performClick()
        assertEquals("Enter valid name", ShadowToast.getTextOfLatestToast())
        fresh.etName.setText("Ravi")
        fresh.etPin.setText("12")
        fresh.btnAction.performClick()
        assertEquals("PIN must be at least 4 digits", ShadowToast.getTextOfLatestToast())
        // None of the refused attempts may start a screen or mark the user as logged in.
        assertTrue(shadowOf(fresh).nextStartedActivity == null && !prefs().getBoolean("is_logged_in", false))
    }

    @Test
    fun newNumberSignsUpInPlaceAndLandsOnHome() {
        val mobile = TestBackend.newMobile()
        val activity = login(mobile)
        // The same activity switches to its signup section in place, without opening
        // SignupActivity.
        check(activity, activity.signupSection)
        activity.etName.setText("Meena")
        activity.etPin.setText("4321")
        activity.btnAction.performClick()
        assertEquals(HomeActivity::class.java.name, nextScreen(activity))
        assertEquals("Signup successful", ShadowToast.getTextOfLatestToast())
        assertEquals(mobile, prefs().getString("user_mobile", null))
    }

    @Test
    fun signupScreenRegistersAndSendsAKnownNumberToLogin() {
        val mobile = TestBackend.newMobile()
        // The same number is registered twice: the first attempt reaches Home, and the second is
        // refused and sent to Login with the toast checked below.
        for (expected in listOf(HomeActivity::class.java, LoginActivity::class.java)) {
            val activity = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
            activity.etName.setText("Kiran")
            activity.etMobile.setText(mobile)
            activity.etPin.setText("5555")
            activity.findViewById<View>(com.renverex.R.id.btnSignup).performClick()
            assertEquals(expected.name, nextScreen(activity))
        }
        assertEquals("Mobile number already registered, please login", ShadowToast.getTextOfLatestToast())

        val link = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        link.findViewById<View>(com.renverex.R.id.tvLogin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(link).nextStartedActivity.component?.className)
    }

    @Test
    fun forgotPasswordOpensWhatsAppForKnownNumberAndSignupForNewOne() {
        val mobile = TestBackend.loggedInUser("Ravi", "pass1234")
        val activity = login(mobile)
        // supportWhatsapp is filled asynchronously after the screen starts, and the
        // forgot-password link needs it to build its URL.
        waitFor { activity.supportWhatsapp.isNotEmpty() }
        activity.findViewById<View>(com.renverex.R.id.tvForgotPassword).performClick()
        var intent: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        val url = intent!!.data.toString()
        // The URL must carry the support number, the typed mobile and the word "forgot" in its
        // text.
        assertTrue(url, url.startsWith("https://wa.me/919800000001?text=") && url.contains(mobile) && url.contains("forgot"))

        // For an unregistered number, forgot password switches this screen to SIGNUP and shows a
        // toast instead of opening a chat.
        activity.etMobile.setText(TestBackend.newMobile())
        activity.findViewById<View>(com.renverex.R.id.tvForgotPassword).performClick()
        waitFor { activity.signupSection.visibility == View.VISIBLE }
        assertEquals(LoginActivity.Mode.SIGNUP, activity.mode)
        assertEquals("Number not registered. Please sign up.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun chosenLanguageIsAppliedToTheNextScreen() {
        val activity = Robolectric.buildActivity(LanguageSelectActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(com.renverex.R.id.lvLanguages)
        // Clicking list position 1 must open Home and, as the check below expects, select Hindi.
        list.performItemClick(list, 1, 1)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A LoginActivity built afterwards already uses "hi", so the choice persists beyond the
        // screen that made it.
        assertEquals("hi", next.resources.configuration.locales[0].language)
    }
}
