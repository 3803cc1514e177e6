/*
 * Requests the wallet balance for a mobile number, parses it into the activity's walletBalance and
 * shows it with two decimals. An unsuccessful reply or any exception leaves both untouched.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.SinglePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the wallet balance for the given mobile number and shows it.
 */
internal suspend fun fetchBalance(phoneNumber: String, activity: SinglePanaBulkActivity) {
    try {
        val apiService = RetrofitClient.apiService

        val response = apiService.getWalletBalance(mapOf("mobile" to phoneNumber))
        
        if (response.isSuccessful && response.body()?.success == true) {
            val balanceStr = response.body()?.data?.balance
            // Commas are stripped before parsing, so "1,250.5" becomes 1250.5. A missing or
            // unparsable balance becomes 0.0.
            activity.walletBalance = balanceStr?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            
            withContext(Dispatchers.Main) {
                activity.tvWalletBalance.text = "₹${String.format("%.2f", activity.walletBalance)}"
            }
        }
    } catch (e: Exception) { }
}
