/*
 * Robolectric tests for the wallet screens, run against TestBackend with a logged-in user whose
 * mobile number is used to check results directly through RetrofitClient. Each test starts a
 * screen, drives it through its views, and uses waitFor to poll until the asynchronous backend
 * work shows up in the UI, a toast or a dialog. The UPI deposit flow registers a fake payment app
 * and feeds its replies back through receiveResult. Expected balances are derived from the
 * starting balance of 50 that the wallet hub shows for a fresh user.
 */
package com.renverex.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renverex.R
import com.renverex.TestBackend
import com.renverex.TestBackend.waitFor
import com.renverex.network.RetrofitClient
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FundsTest {
    /**
     * Mobile number returned by TestBackend.loggedInUser, used as the key for every direct wallet,
     * history and deposit request.
     */
    private lateinit var mobile: String

    @Before
    fun setUp() {
        // The backend is started before the user is created, because loggedInUser needs it
        // running.
        TestBackend.start()
        mobile = TestBackend.loggedInUser("Asha", "pass1234")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * initial loads have been launched.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Text of the most recent toast, or null if none was shown; an older toast stays here until a
     * newer one replaces it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Reads the balance from the backend, not from the screen, and strips grouping commas before
     * parsing, so "1,050.00" becomes 1050.0.
     */
    private fun balance() = runBlocking {
        RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile)).body()!!.data!!.balance!!.replace(",", "").toDouble()
    }

    /**
     * Returns "title: message" only while the latest alert dialog is still showing, so a dismissed
     * dialog reads as null and waitFor keeps polling.
     */
    private fun dialog(): String? = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)
        ?.takeIf { it.isShowing }?.let { "${shadowOf(it).title}: ${shadowOf(it).message}" }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun hubShowsTheBalanceAndEachCardOpensItsScreen() {
        val hub = start(WalletActivity::class.java)
        // A fresh user starts at 50, which the hub formats with two decimals.
        waitFor("balance") { hub.findViewById<TextView>(R.id.tvWalletBalance).text.toString() == "₹50.00" }
        mapOf(
            R.id.cardAddFunds to AddFundsActivity::class.java,
            R.id.cardWithdrawFunds to WithdrawFundsActivity::class.java,
            R.id.cardAddHistory to AddFundsHistoryActivity::class.java,
            R.id.cardWithdrawHistory to WithdrawHistoryActivity::class.java,
            R.id.cardBankDetails to BankDetailsActivity::class.java,
            R.id.cardBankChangeHistory to BankChangeHistoryActivity::class.java
        ).forEach { (card, screen) ->
            hub.tap(card)
            // The card bounces first, then opens its screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            // nextStartedActivity removes the intent it returns, so each card is checked against
            // its own launch only.
            assertEquals(screen.name, shadowOf(hub).nextStartedActivity.component!!.className)
        }
    }

    /** PhonePe stands installed: the pay intent is the app's result, the UPI reply is fed back to it. */
    private fun payWithPhonePe(page: AddFundsActivity, amount: String): Intent {
        // Registers a UPI payment app that answers ACTION_VIEW upi: intents, so the page can
        // resolve the app the user picks.
        val phonePe = ComponentName("com.phonepe.app", "com.phonepe.app.Pay")
        shadowOf(page.packageManager).apply {
            addActivityIfNotPresent(phonePe)
            addIntentFilterForActivity(phonePe, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi")
            })
        }
        // The pay URI's pa parameter is taken from the payee id loaded from the backend, so
        // submitting before it arrives would build a different intent.
        waitFor("payee") { page.payeeUpiId == "renverex@upi" }
        page.tap(R.id.upiPhonePe)
        page.type(R.id.etAmount, amount)
        page.tap(R.id.btnSubmitAddFunds)
        var sent: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Polls until the page has launched the pay intent for a result, and keeps that intent.
        waitFor("pay intent") { shadowOf(page).nextStartedActivityForResult?.also { sent = it } != null }
        // receiveResult later routes the reply back to onActivityResult under this request code.
        assertEquals(1001, sent!!.requestCode)
        return sent!!.intent
    }

    @Test
    fun upiSuccessCreditsTheBalancePendingIsRecordedAndCancelledIsNot() {
        val page = start(AddFundsActivity::class.java)
        val pay = payWithPhonePe(page, "200")
        assertEquals("com.phonepe.app", pay.`package`)
        val uri = pay.data!!
        assertEquals("upi" to "renverex@upi", uri.scheme to uri.getQueryParameter("pa"))
        assertEquals("200" to "INR", uri.getQueryParameter("am") to uri.getQueryParameter("cu"))
        // A reply with Status=SUCCESS credits the deposit: 50 + 200 = 250.
        shadowOf(page).receiveResult(pay, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T77&responseCode=00&Status=SUCCESS"))
        waitFor("credited") { toast() == "Payment successful! Balance updated." }
        assertEquals(250.0, balance(), 0.001)

        val later = payWithPhonePe(page, "300")
        // Status=SUBMITTED is treated as pending and leaves the balance alone.
        shadowOf(page).receiveResult(later, Activity.RESULT_OK, Intent().putExtra("response", "txnId=P1&Status=SUBMITTED"))
        waitFor("pending") { toast() == "Payment pending. Balance updates once it is confirmed." }
        shadowOf(page).receiveResult(later, Activity.RESULT_CANCELED, null)
        waitFor("cancelled") { toast() == "Payment cancelled" }
        // The pending 300 and the cancelled reply both leave the balance at 250.
        assertEquals(250.0, balance(), 0.001)
        // An empty date asks for the whole history; its first item is the newest, so the pending
        // deposit must be the last record written and cancelling added none after it.
        val newest = runBlocking { RetrofitClient.apiService.getWalletHistory(mapOf("mobile" to mobile, "date" to "")) }.body()!!.data!!.items!!.first()
        assertEquals("pending" to 300.0, newest.status to newest.amount!!.replace(",", "").toDouble())
    }

    @Test
    fun depositHelpOpensAWhatsAppChatWithTheUsersMobile() {
        val page = start(AddFundsActivity::class.java)
        // The support number arrives from the backend and is needed to build the chat link.
        waitFor("support number") { page.phoneNumber.isNotEmpty() }
        page.tap(R.id.btnWalletWhatsapp)
        val chat = shadowOf(page).nextStartedActivity.data!!
        // The chat link is a wa.me URL whose path carries the support number and whose text names
        // the user's mobile.
        assertEquals("wa.me" to "/919800000001", chat.host to chat.path)
        assertTrue(chat.getQueryParameter("text")!!.contains("Mobile: $mobile"))
    }

    @Test
    fun addFundsRefusesNoAppAndAmountsOutsideTheLimits() {
        val page = start(AddFundsActivity::class.java)
        page.type(R.id.etAmount, "500")
        page.tap(R.id.btnSubmitAddFunds)
        // The app choice is checked before the amount, so a valid amount is still refused.
        assertEquals("Please select a UPI app", toast())
        page.tap(R.id.upiGpay)
        assertEquals("gpay", page.selectedUpiApp)
        page.type(R.id.etAmount, "50")
        page.tap(R.id.btnSubmitAddFunds)
        // Limits are checked after the app is chosen: 50 is under the minimum of 100.
        waitFor("minimum") { toast() == "Minimum deposit is ₹100" }
        page.type(R.id.etAmount, "60000")
        page.tap(R.id.btnSubmitAddFunds)
        waitFor("maximum") { toast() == "Maximum deposit is ₹50000" }
        // No refused attempt launched a payment intent.
        assertEquals(null, shadowOf(page).nextStartedActivityForResult)
    }

    /**
     * Fills all five bank fields with fixed values except holder and IFSC, then presses save.
     */
    private fun fillBank(page: BankDetailsActivity, holder: String, ifsc: String) {
        page.accountHolderInput.setText(holder)
        page.accountNumberInput.setText("123456789012")
        page.ifscInput.setText(ifsc)
        page.bankNameInput.setText("State Bank")
        page.branchInput.setText("Pune")
        page.saveButton.performClick()
    }

    @Test
    fun bankDetailsCheckTheirFieldsThenSaveAndShowOnWithdraw() {
        val page = start(BankDetailsActivity::class.java)
        fillBank(page, "", "SBIN0001234")
        // Validation reports on the field itself through setError.
        assertEquals("Account holder name is required", page.accountHolderInput.error.toString())
        fillBank(page, "Asha K", "sbin012")
        // "sbin012" has 7 characters, so the length rule fires before anything else is checked.
        assertEquals("IFSC code must be 11 characters", page.ifscInput.error.toString())
        // Surrounding spaces are trimmed and the code is upper-cased, as the summary on the
        // withdraw screen shows SBIN0001234.
        fillBank(page, "Asha K", " sbin0001234 ")
        // A successful save finishes the page.
        waitFor("saved") { page.isFinishing }
        assertEquals("Bank details saved successfully", toast())

        val withdraw = start(WithdrawFundsActivity::class.java, Intent().putExtra("from_home", true))
        waitFor("bank summary") {
            withdraw.findViewById<TextView>(R.id.tvBankDetails).text.toString() ==
                "Asha K | State Bank | A/C: 123456789012 | IFSC: SBIN0001234"
        }
    }

    @Test
    fun bankChangeHistoryShowsItsPageAndItsBackArrowCloses() {
        val page = start(BankChangeHistoryActivity::class.java)
        assertEquals("Bank Change History", page.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        val toolbar = page.findViewById<ViewGroup>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(page.isFinishing)
    }

    private fun requestWithdraw(page: WithdrawFundsActivity, amount: String): String {
        // Clearing earlier dialogs stops dialog() from returning the previous request's result.
        ShadowAlertDialog.reset()
        page.type(R.id.etWithdrawAmount, amount)
        page.type(R.id.etWithdrawRemark, "rent")
        page.tap(R.id.btnSubmitWithdraw)
        waitFor("result dialog") { dialog() != null }
        return dialog()!!
    }

    @Test
    fun withdrawWithinLimitsIsRecordedAndListedInHistory() {
        // Funding 1000 raises the balance to 1050.
        TestBackend.fund(mobile, 1000)
        val page = start(WithdrawFundsActivity::class.java)
        // The maximum is shown with grouping ("₹25,000"), while the refusal messages print it
        // without ("₹25000").
        waitFor("limits") { page.findViewById<TextView>(R.id.tvMaxWithdraw).text.toString() == "₹25,000" }
        assertEquals("₹500", page.findViewById<TextView>(R.id.tvMinWithdraw).text.toString())
        assertEquals("Request Submitted!: Withdrawal request submitted\n\nAmount: ₹600", requestWithdraw(page, "600"))
        // The withdrawal is deducted as soon as it is requested: 1050 − 600 = 450.
        assertEquals(450.0, balance(), 0.001)

        val history = start(WithdrawHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.rvTransactions)
        // The list is shown only once it holds the one withdrawal row.
        waitFor("withdraw row") { list.adapter?.itemCount == 1 && list.visibility == View.VISIBLE }
    }

    @Test
    fun withdrawBelowTheMinimumOrAboveTheMaximumIsRefused() {
        TestBackend.fund(mobile, 1000)
        val page = start(WithdrawFundsActivity::class.java)
        assertEquals("Withdrawal Not Allowed: Minimum withdrawal is ₹500\n\nAmount: ₹100", requestWithdraw(page, "100"))
        assertEquals("Withdrawal Not Allowed: Maximum withdrawal is ₹25000\n\nAmount: ₹30000", requestWithdraw(page, "30000"))
        // Both refused requests leave the balance untouched at 1050.
        assertEquals(1050.0, balance(), 0.001)
    }

    @Test
    fun addFundsHistoryListsOnlySuccessfulDeposits() {
        TestBackend.fund(mobile, 300)
        runBlocking {
            // The utr is built from the mobile so it stays unique per user.
            RetrofitClient.apiService.createDeposit(mapOf("mobile" to mobile, "amount" to "80", "utr" to "PEND$mobile", "status" to "pending"))
        }
        val page = start(AddFundsHistoryActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rvTransactions)
        // Only the funded deposit is expected as a row; the pending one of 80 is left out.
        waitFor("deposit row") { list.adapter?.itemCount == 1 && list.visibility == View.VISIBLE }
    }
}
