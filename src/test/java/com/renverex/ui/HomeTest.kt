/*
 * Robolectric tests for the home screen, its drawer, menu sheet and bottom bar, run against
 * TestBackend with a logged-in user. The home() helper waits until games, results, links, balance
 * and notification badge have all loaded, and each test then taps a control and checks the intent
 * it started, a toast or a dialog. One test shifts the default time zone so that local time is
 * 08:00; it is restored after every test. Balance and badge values follow from a fresh user's 50
 * and three notifications.
 */
package com.renverex.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.renverex.R
import com.renverex.TestBackend
import com.renverex.TestBackend.waitFor
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class HomeTest {
    private lateinit var mobile: String
    /**
     * Saved before any test changes the default zone, and restored in tearDown.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TestBackend.start()
        mobile = TestBackend.loggedInUser("Asha", "pass1234")
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /** Home with settings, contact, games, results, balance and badge loaded. */
    private fun home(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor("home loads") {
            home.gamesAdapter.itemCount == 6 && home.gameResults.size == 5 && home.telegramLink.isNotEmpty() &&
                home.shareLink.isNotEmpty() && home.tvWalletBalance.text.toString() != "₹0.00" &&
                home.tvNotificationBadge.visibility == View.VISIBLE
        }
        return home
    }

    private fun row(home: HomeActivity, name: String): View {
        val rv = home.findViewById<RecyclerView>(R.id.rvGames)
        // indexOfFirst gives -1 for an unknown name, which yields no view holder, so the !! below
        // fails the test.
        val index = home.gamesAdapter.games.indexOfFirst { it.gameName == name }
        // Advancing the looper 100 ms lets pending layout work run before the row is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return rv.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Pops the next started intent, so repeated calls never see the same launch twice.
     */
    private fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity

    private fun HomeActivity.nav(id: Int) {
        // performIdentifierAction dispatches the item as if it had been selected; idle() then runs
        // whatever the handler posted to the main thread.
        findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
        idle()
    }

    @Test
    fun homeShowsMarketsWithResultsBalanceAndBadge() {
        TestBackend.fund(mobile, 100)
        val home = home()
        // 50 + 100 = 150, shown with two decimals.
        assertEquals("₹150.00", home.tvWalletBalance.text.toString())
        // The backend holds three notifications, all still unseen.
        assertEquals("3", home.tvNotificationBadge.text.toString())
        assertEquals("KALYAN MORNING", row(home, "KALYAN MORNING").findViewById<TextView>(R.id.tvGameName).text.toString())
        assertEquals("370-0*", row(home, "KALYAN MORNING").findViewById<TextView>(R.id.tvGameResult).text.toString())
        assertEquals("128-15", row(home, "SRIDEVI").findViewById<TextView>(R.id.tvGameResult).text.toString())
        assertEquals("CLOSED FOR TODAY", row(home, "SRIDEVI").findViewById<TextView>(R.id.tvGameStatus).text.toString())
        assertEquals("CLOSED FOR TODAY", row(home, "MAIN BAZAR").findViewById<TextView>(R.id.tvGameStatus).text.toString())
        val prefs = home.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE)
        // Settings loaded on home are stored in app_settings_prefs, where other screens read the
        // withdraw limits.
        assertEquals(500, prefs.getInt("min_withdraw", 0))
    }

    @Test
    fun marketTapOpensGamePlayWithItsExtrasAndClosedMarketSaysSo() {
        // Local time 08:00: before every opening, so only the declared results decide the state.
        val now = LocalTime.now(ZoneOffset.UTC).toSecondOfDay()
        // Finds the offset that makes local time 08:00, kept within ±12 hours: at 10:00 UTC (36000
        // s) it is floorMod(28800 − 36000 + 43200, 86400) − 43200 = −7200, i.e. UTC−2.
        val offset = Math.floorMod(8 * 3600 - now + 12 * 3600, 24 * 3600) - 12 * 3600
        // offset / 60 * 60 truncates to whole minutes before building the zone.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset / 60 * 60)))
        val home = home()

        row(home, "MILAN DAY").performClick()
        val open = home.next()!!
        assertEquals(GamePlayActivity::class.java.name, open.component!!.className)
        // Every extra the game screen needs is copied from the tapped market's row.
        assertEquals(4, open.getIntExtra("game_id", 0))
        assertEquals("MILAN DAY", open.getStringExtra("game_name"))
        assertEquals("03:00 PM", open.getStringExtra("open_time"))
        assertEquals("05:00 PM", open.getStringExtra("close_time"))
        assertFalse(open.getBooleanExtra("close_session_only", true))
        assertFalse(open.getBooleanExtra("is_starline", true))
        assertFalse(open.getBooleanExtra("is_gali_disawar", true))

        // Its open result is declared: only the close session is left.
        row(home, "KALYAN MORNING").performClick()
        assertTrue(home.next()!!.getBooleanExtra("close_session_only", false))

        row(home, "SRIDEVI").performClick()
        idle()
        // A closed market starts nothing and shows a dialog naming the market instead.
        assertNull(home.next())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tvDialogMessage).text.contains("SRIDEVI"))
        dialog.findViewById<View>(R.id.btnDialogClose).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun buttonsOpenTheirScreensAndTelegram() {
        val home = home()
        // Clicks the view, runs posted work and returns the launched intent, or null if none was
        // started.
        fun tap(id: Int): Intent? { home.findViewById<View>(id).performClick(); idle(); return home.next() }
        assertEquals(MainStarlineActivity::class.java.name, tap(R.id.btnStarline)!!.component!!.className)
        assertEquals(MainGaliDisawarActivity::class.java.name, tap(R.id.btnGaliDisawar)!!.component!!.className)
        assertEquals(NotificationsActivity::class.java.name, tap(R.id.notificationContainer)!!.component!!.className)
        tap(R.id.btnAddFunds)!!.let {
            assertEquals(AddFundsActivity::class.java.name, it.component!!.className)
            assertTrue(it.getBooleanExtra("from_home", false))
        }
        tap(R.id.btnWithdraw)!!.let {
            assertEquals(WithdrawFundsActivity::class.java.name, it.component!!.className)
            assertTrue(it.getBooleanExtra("from_home", false))
        }
        assertEquals("https://t.me/renverex_support", tap(R.id.btnTelegram)!!.dataString)

        // With no link, the button shows a toast instead of starting an intent.
        home.telegramLink = ""
        tap(R.id.btnTelegram)
        assertEquals("Telegram support not available", ShadowToast.getTextOfLatestToast())

        // The menu button's sheet closes with its close button.
        home.findViewById<View>(R.id.btnHomeMenu).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.btnSheetClose)!!.performClick()
        assertFalse(sheet.isShowing)
    }

    @Test
    fun drawerHeaderAndItemsOpenTheirScreens() {
        val home = home()
        val header = home.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        assertEquals("Asha", header.findViewById<TextView>(R.id.headerName).text.toString())
        assertEquals(mobile, header.findViewById<TextView>(R.id.headerMobile).text.toString())
        // The initials view shows the first letter of the user's name.
        assertEquals("A", header.findViewById<TextView>(R.id.headerInitials).text.toString())
        mapOf(
            R.id.nav_funds to WalletActivity::class.java, R.id.nav_game_rate to GameRatesActivity::class.java,
            R.id.nav_passbook to PassbookActivity::class.java, R.id.nav_charts to ChartsListActivity::class.java,
            R.id.nav_notice to NoticeBoardActivity::class.java, R.id.nav_notification to NotificationsActivity::class.java,
            R.id.nav_settings to ProfileActivity::class.java, R.id.nav_change_mpin to ChangePasswordActivity::class.java,
            R.id.nav_language to LanguageSelectActivity::class.java
        ).forEach { (id, screen) ->
            home.nav(id)
            assertEquals(screen.name, home.next()!!.component!!.className)
        }
        // These three items all open the same support chat with a fixed greeting.
        for (id in listOf(R.id.nav_how_to_play, R.id.nav_users_idea, R.id.nav_whatsapp_group)) {
            home.nav(id)
            assertEquals("https://wa.me/919800000001?text=Hello, I need help with the app", home.next()!!.dataString)
        }
        home.nav(R.id.nav_videos)
        assertEquals("https://example.com", home.next()!!.dataString)
    }

    @Test
    fun shareSendsTheShareLinkOrSaysItIsNotAvailable() {
        val home = home()
        home.nav(R.id.nav_share)
        val chooser = home.next()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The typed getParcelableExtra is newer API, so the deprecated form is used here.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://example.com/app/renverex.apk"))

        // A blank link counts as missing: no chooser, only a toast.
        home.shareLink = " "
        home.nav(R.id.nav_share)
        assertNull(home.next())
        assertEquals("Share link not available", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        val home = home()
        home.nav(R.id.nav_logout)
        val login = home.next()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The flags clear the back stack, so back from login cannot return to home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertTrue(home.isFinishing)
        // Logout removes the stored mobile as well as finishing home.
        assertNull(home.prefManager.userMobile)
    }

    @Test
    fun pullToRefreshReloadsTheBalanceAndStopsTheSpinner() {
        val home = home()
        assertEquals("₹50.00", home.tvWalletBalance.text.toString())
        TestBackend.fund(mobile, 200)
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // setRefreshing(true) does not notify the listener, so the spinner state is set here and
        // the listener is called below.
        swipe.isRefreshing = true
        // SwipeRefreshLayout keeps its listener in the private field mListener, which is read by
        // reflection to trigger a refresh without a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Both the new balance of 50 + 200 and the spinner stopping are awaited.
        waitFor("refreshed balance") { home.tvWalletBalance.text.toString() == "₹250.00" && !swipe.isRefreshing }
    }

    @Test
    fun walletReloadRetriesThreeTimesThenEndsAndBadgeHidesAtZero() {
        val home = home()
        // All three notifications seen: the badge hides.
        val prefs = home.prefManager.prefs
        // commit() writes synchronously, so the count fetched next already sees id 3 as seen.
        prefs.edit().putInt("last_seen_notification_id", 3).commit()
        home.fetchNotificationCount(0)
        waitFor("badge hidden") { home.tvNotificationBadge.visibility == View.GONE }

        // An unknown mobile gets success false: retried after 1.5 s, three times, then given up.
        prefs.edit().putString("user_mobile", "9000000000").commit()
        // Counts calls to the completion callback, which must run exactly once.
        var done = 0
        val started = System.currentTimeMillis()
        home.retryFetchWallet({ done++ })
        waitFor("wallet give-up") { done == 1 }
        // Three retries at 1.5 s each take at least 4.5 s before the give-up callback runs.
        assertTrue(System.currentTimeMillis() - started >= 4500)
        // A further wait and idle confirm that no late retry calls the callback again.
        Thread.sleep(300); idle()
        assertEquals(1, done)
        // The failed reloads leave the previously shown balance in place.
        assertEquals("₹50.00", home.tvWalletBalance.text.toString())

        // Over 99 unread shows "99+".
        NotificationBadgeUpdater(home, 120).update()
        assertEquals("99+", home.tvNotificationBadge.text.toString())
        assertEquals(View.VISIBLE, home.tvNotificationBadge.visibility)
    }

    @Test
    fun pageBottomBarMovesItsBubbleAndOpensTheChosenPage() {
        val page = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        // Advancing the clock a second lets the bar place its bubble on the selected item before
        // its position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val bar = page.findViewById<BubbleBottomBar>(R.id.bottomNavigation)
        val homeItem = page.findViewById<View>(R.id.bottom_home)
        assertEquals(R.id.bottom_home, bar.selectedItemId)
        // The bubble must sit over the selected item, to within half a pixel, and match its width.
        assertEquals(homeItem.x, bar.bubble.x, 0.5f)
        assertEquals(homeItem.width, bar.bubble.width)

        page.findViewById<View>(R.id.bottom_passbook).performClick()
        assertEquals(PassbookActivity::class.java.name, page.next()!!.component!!.className)
        // Opening another page from the bar finishes the current one.
        assertTrue(page.isFinishing)
    }
}
