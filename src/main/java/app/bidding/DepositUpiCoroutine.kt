package app.bidding

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.renverex.ui.AddFundsActivity
import app.prefs.SettingsManager

suspend fun AddFundsActivity.depositUpiCoroutine(amount: Int, amountText: String) {
        // The settings are refreshed before the limits are read. The minimum is checked first; for
        // example, with a minimum of 100, an amount of 50 reports "Minimum deposit is ₹100".
        settingsManager.refreshSettings()
        val validation = when {
            amount < settingsManager.getMinDeposit() -> SettingsManager.ValidationResult("Minimum deposit is ₹${settingsManager.getMinDeposit()}", false)
            amount > settingsManager.getMaxDeposit() -> SettingsManager.ValidationResult("Maximum deposit is ₹${settingsManager.getMaxDeposit()}", false)
            else -> SettingsManager.ValidationResult("Valid deposit amount", true)
        }
        if (!validation.isValid) {
            showToast(validation.message)
            return
        }

        // Assumes a UPI app was selected before this call.
        val requestedApp = selectedUpiApp!!
        if (prefManager.getUserMobile() == null) {
            showToast("User not logged in")
            return
        }
        // payeeUpiId is sent as the payee address (pa), so a blank value would produce an
        // unusable payment link.
        if (payeeUpiId.isBlank()) {
            showToast("UPI receiver not configured yet.")
            return
        }

        // Transaction reference: prefix, timestamp and a six-digit random number, at most 30 characters
        val txnRef = ("DM${System.currentTimeMillis()}${(100000..999999).random()}").take(30)
        // With a 13-digit millisecond timestamp the reference is 2 + 13 + 6 = 21 characters, so
        // take(30) leaves it whole. The same value goes into both tr and the note.
        pendingTxnRef = txnRef
        pendingAmount = amountText
        // Prefill UPI app with the amount the user entered
        val upiUri = Uri.parse(
            "upi://pay?pa=$payeeUpiId" +
                "&pn=${Uri.encode(APP_NAME)}" +
                "&tn=${Uri.encode("Deposit $txnRef")}" +
                "&am=$amountText" +
                "&cu=INR" +
                "&tr=$txnRef"
        )

        // The probe has no package set, so any UPI handler can match it. It is used both for the
        // package lookup and for the fallback query.
        val probeIntent = Intent(Intent.ACTION_VIEW, upiUri)

        val opened = try {
            // A null or blank result moves on to the chooser fallback.
            val packageToUse = findPaymentAppPackage(probeIntent, requestedApp)
            when {
                !packageToUse.isNullOrBlank() -> {
                    val upiIntent = Intent(Intent.ACTION_VIEW, upiUri).apply { `package` = packageToUse }
                    startActivityForResult(upiIntent, 1001)
                    true
                }
                packageManager.queryIntentActivities(probeIntent, 0).isNotEmpty() -> {
                    showToast("Selected UPI app not found. Showing available apps.")
                    startActivityForResult(Intent.createChooser(probeIntent, "Pay with UPI"), 1001)
                    true
                }
                else -> {
                    showToast("No UPI app found")
                    false
                }
            }
        } catch (e: ActivityNotFoundException) {
            showToast("No UPI app found")
            false
        }

        // When no handler exists, the user sees two toasts: "No UPI app found" followed by this
        // one.
        if (!opened) {
            showToast("Could not launch UPI app")
        }
    }
