/*
 * Refreshes the wallet balance on a SingleDigitBulkActivity by fetching it for a mobile number,
 * storing it on the activity as a Double, then showing it formatted on the main thread.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.SingleDigitBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

suspend fun fetchBalance(mobile: String, activity: SingleDigitBulkActivity) {
    try {
        val balanceResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        if (balanceResponse.isSuccessful && balanceResponse.body()?.success == true) {
            // Commas are stripped before parsing, so "1,250.50" becomes 1250.5; a missing or
            // unparsable balance becomes 0.0.
            activity.walletBalance = balanceResponse.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            
            // The text view is updated on the main dispatcher because the caller may run this on a
            // background thread.
            withContext(Dispatchers.Main) {
                val formatted = String.format(Locale.getDefault(), "%.2f", activity.walletBalance)
                activity.tvWalletBalance.text = "₹$formatted"
            }
        }
    } catch (e: Exception) {
        // Silently fail balance fetch
    }
}
