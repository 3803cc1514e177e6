package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.BankDetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetch bank details from server
 */
private suspend fun fetchBankDetails(mobile: String, activity: BankDetailsActivity) {
    try {
        val response = RetrofitClient.apiService.getBankDetails(
            mapOf(
                "mobile" to mobile,
                "action" to "get"
            )
        )
        
        // Views are touched on the main thread, and loading is cleared whatever the response.
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            // A failed response leaves the fields unchanged and shows no message.
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data != null) {
                    // Null fields become empty text, so no earlier input survives.
                    activity.etHolder.setText(data.accountHolder ?: "")
                    activity.etAccount.setText(data.accountNumber ?: "")
                    activity.etIfsc.setText(data.ifsc ?: "")
                    activity.etBank.setText(data.bankName ?: "")
                    activity.etBranch.setText(data.branch ?: "")
                }
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
        }
    }
}
