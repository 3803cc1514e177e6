/*
 * Fetches and parses the wallet balance for GroupPanaActivity, then refreshes its balance text and
 * summary on the main thread. Errors and unsuccessful responses change nothing.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.GroupPanaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchGroupPanaBalance(mobile: String, activity: GroupPanaActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful && response.body()?.success == true) {
            val balanceStr = response.body()?.data?.balance
            // The field is written in the caller's context before switching to Main, so
            // updateSummary already sees the new value.
            activity.walletBalance = balanceStr?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            withContext(Dispatchers.Main) {
                activity.tvWalletBalance.text = "₹${String.format("%.2f", activity.walletBalance)}"
                // Runs after the balance text is set, so the summary reflects the freshly parsed
                // walletBalance.
                activity.updateSummary()
            }
        }
    } catch (e: Exception) {
        // Ignore balance fetch errors
    }
}
