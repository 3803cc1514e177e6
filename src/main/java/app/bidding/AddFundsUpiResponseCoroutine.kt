package app.bidding

import com.renverex.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addFundsUpiResponseCoroutine(activity: AddFundsActivity, status: String, transactionId: String) {
    var message = when (status) {
        "success" -> {
            val mobile = activity.prefManager.getUserMobile()
            val label = activity.upiLabel
            val phone = activity.lastPhone
            val dbSuccess = if (mobile != null && label != null && phone.isNotBlank()) {
                withContext(Dispatchers.IO) {
                    createDeposit(mobile, phone, label, "success", transactionId)
                }
            } else {
                false
            }
            if (dbSuccess) "Payment successful! Balance updated." else "Payment successful but failed to update. Contact support."
        }

        "pending" -> "Payment failed - wrong UPI PIN. Please try again."
        else -> "Payment cancelled"
    }

    activity.showToast(message)
}
