/*
 * Turns a UPI payment result into a toast. For success or pending, it first records the deposit on
 * the IO dispatcher. The message then reflects both the payment status and whether recording
 * worked.
 */
package app.bidding

import com.renverex.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addFundsUpiResponseCoroutine(activity: AddFundsActivity, status: String, transactionId: String) {
    // Any status other than "success" or "pending", including unexpected values, shows the
    // cancelled message.
    var message = when (status) {
        "success", "pending" -> {
            val mobile = activity.prefManager.getUserMobile()
            val txnRef = activity.pendingTxnRef
            val amount = activity.pendingAmount
            // The deposit is recorded only when the mobile, the transaction reference and a
            // non-blank amount are all present. Otherwise dbSuccess is false and the "failed to
            // record/update" message is shown.
            val dbSuccess = if (mobile != null && txnRef != null && amount.isNotBlank()) {
                withContext(Dispatchers.IO) {
                    createDeposit(mobile, amount, txnRef, status, transactionId)
                }
            } else {
                false
            }
            // A pending payment is recorded as pending, so it is not paid again while the bank settles it.
            if (status == "pending") (if (dbSuccess) "Payment pending. Balance updates once it is confirmed." else "Payment pending but failed to record. Contact support.")
            else if (dbSuccess) "Payment successful! Balance updated." else "Payment successful but failed to update. Contact support."
        }

        else -> "Payment cancelled"
    }

    activity.showToast(message)
}
