/*
 * Loads the wallet balance for a mobile number into the bulk-entry screen's field and label; only
 * the label update moves to the main thread.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.JodiBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FetchBalance {
    suspend fun fetchBalance(activity: JodiBulkActivity, mobile: String) {
        try {
            val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
            if (response.isSuccessful) {
                response.body()?.let { w ->
                    if (w.success) {
                        // Commas are stripped before parsing, so "1,250.5" becomes 1250.5 and
                        // shows as ₹1250.50; a missing or unparsable balance becomes 0.0.
                        val balanceStr = w.data?.balance?.replace(",", "")
                        activity.walletBalance = balanceStr?.toDoubleOrNull() ?: 0.0
                        withContext(Dispatchers.Main) {
                            activity.tvWalletBalance.text = "₹${String.format("%.2f", activity.walletBalance)}"
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }
}
