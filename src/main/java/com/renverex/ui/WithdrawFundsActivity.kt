/*
 * Withdraw request screen built inside the base page's content container. onCreate launches four
 * independent loads: withdraw status, withdraw settings, bank details when a mobile is stored, and
 * a list of names. Their results can arrive in any order. bankDetails, withdrawAvailable,
 * randomNames and onRandomNamesLoaded are public so code outside the class can update them.
 * submitWithdraw checks the form and hands the request to SubmitWithdrawJob, and showResultDialog
 * shows a result dialog with the amount.
 */
package com.renverex.ui

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.bidding.fetchRandomNames
import app.bidding.SubmitWithdrawJob
import app.bidding.fetchWithdrawBankDetails
import app.bidding.checkWithdrawStatus
import app.bidding.fetchWithdrawSettingsCoroutine
import app.prefs.SettingsManager
import app.prefs.UserSessionStore
import com.renverex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * Withdraw screen, opened from the wallet hub and from home (from_home, which the base's back
 * handling reads): withdraw status, limits and hours, the saved bank account, a feed of recent
 * withdrawals, and the request form.
 */
class WithdrawFundsActivity : BasePageActivity() {

    override val titleText = "Withdraw Funds"
    override val subtitle = "Request a payout to your bank account"
    override val checkedNavId = R.id.nav_funds
    override val bottomItemId = R.id.bottom_wallet

    lateinit var prefManager: UserSessionStore
    lateinit var settingsManager: SettingsManager

    /**
     * Starts true, so submitWithdraw lets a request through until something sets it false.
     */
    var withdrawAvailable = true
    /**
     * Follows the method radio group: "UPI" for rbMethodUpi and "Bank" for any other choice.
     */
    var withdrawMethod = "Bank"
    val randomNames = mutableListOf<String>()

    /**
     * Stays null when the content container was missing, in which case the form is never built.
     */
    private var amountInput: EditText? = null
    private var remarkInput: EditText? = null
    private var feedContainer: LinearLayout? = null

    // One-line summary of the saved bank account, shown as soon as it is set.
    var bankDetails: String = ""
        set(value) {
            field = value
            // The value is stored even when the view is absent; the ?. calls skip the text update
            // if the container or tvBankDetails is missing.
            contentContainer?.findViewById<TextView>(R.id.tvBankDetails)?.text = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = UserSessionStore(this)
        settingsManager = SettingsManager(this)

        val container = contentContainer
        if (container != null) {
            container.removeAllViews()
            val view = LayoutInflater.from(this).inflate(R.layout.activity_withdraw_funds, container, false)
            container.addView(view)
            amountInput = view.findViewById(R.id.etWithdrawAmount)
            remarkInput = view.findViewById(R.id.etWithdrawRemark)
            feedContainer = view.findViewById(R.id.withdrawFeedContainer)
            view.findViewById<RadioGroup>(R.id.rgWithdrawMethod).setOnCheckedChangeListener { _, checkedId ->
                withdrawMethod = if (checkedId == R.id.rbMethodUpi) "UPI" else "Bank"
            }
            view.findViewById<Button>(R.id.btnSubmitWithdraw).setOnClickListener { submitWithdraw() }
        }

        lifecycleScope.launch(Dispatchers.IO) { checkWithdrawStatus(this@WithdrawFundsActivity) }
        lifecycleScope.launch { fetchWithdrawSettingsCoroutine() }
        // Bank details are requested only for a stored mobile; otherwise bankDetails stays empty.
        val mobile = prefManager.getUserMobile()
        if (mobile != null) {
            lifecycleScope.launch(Dispatchers.IO) { fetchWithdrawBankDetails(mobile, this@WithdrawFundsActivity) }
        }
        lifecycleScope.launch(Dispatchers.IO) { fetchRandomNames() }
    }

    private fun submitWithdraw() {
        val amountText = amountInput?.text?.toString()?.trim().orEmpty()
        // Only whole numbers within Int range parse. "500" works, while "500.50", an empty field
        // or an overlong number give the message.
        val amountValue = amountText.toIntOrNull()
        if (amountValue == null) {
            showToast("Enter a valid amount")
            return
        }
        // Checked after the amount, so an invalid amount shows its own message first.
        if (!withdrawAvailable) {
            showToast("Withdrawals not available today")
            return
        }
        val mobile = prefManager.getUserMobile()
        if (mobile == null) {
            showToast("User not logged in")
            return
        }
        val remark = remarkInput?.text?.toString()?.trim().orEmpty()
        // Both the parsed number and the trimmed text the user typed are handed to the job.
        lifecycleScope.launch { SubmitWithdrawJob(this@WithdrawFundsActivity, amountValue, amountText, mobile, remark)() }
    }

    fun showResultDialog(title: String, message: String, amountText: String, success: Boolean) {
        // A result that arrives once the screen is finishing or destroyed shows no dialog.
        if (isFinishing || isDestroyed) return
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage("$message\n\nAmount: ₹$amountText")
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                // Inputs are cleared only on success, so after a failure the typed amount and
                // remark remain for another try.
                if (success) {
                    amountInput?.text?.clear()
                    remarkInput?.text?.clear()
                }
            }
            .show()
    }

    // Fills the feed with a few recent withdrawals under the loaded names.
    fun onRandomNamesLoaded() {
        val feed = feedContainer ?: return
        // An empty names list leaves the feed as it was.
        if (randomNames.isEmpty() || isFinishing || isDestroyed) return
        feed.removeAllViews()
        // Shows at most four rows in random order; fewer names give fewer rows.
        randomNames.shuffled().take(4).forEach { name ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_fake_deposit_notif, feed, false)
            row.findViewById<TextView>(R.id.tvNotifName).text = name
            row.findViewById<TextView>(R.id.tvNotifMessage).text = "Withdrawal processed"
            // nextInt(5, 200) yields 5 to 199, so amounts run from ₹500 to ₹19,900 in steps of
            // 100, with %,d grouping thousands.
            row.findViewById<TextView>(R.id.tvNotifAmount).text = "₹${String.format("%,d", Random.nextInt(5, 200) * 100)}"
            row.findViewById<TextView>(R.id.tvNotifTime).text = "just now"
            feed.addView(row)
        }
    }
}
