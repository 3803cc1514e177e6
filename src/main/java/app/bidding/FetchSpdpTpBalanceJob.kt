/*
 * Loads the wallet balance for a mobile number into an SPDPTPActivity. The request runs on the
 * caller's dispatcher and pointLimit is set there; only the balance label is written on the main
 * thread. FetchSpdpTpBalanceJob wraps the call as a suspend function and ignores the scope it
 * receives.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.SPDPTPActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SPDPTPActivity.fetchSpdpTpBalance(mobile: String) {
    // Exceptions are swallowed, and like a failed response they leave pointLimit and the label
    // unchanged.
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful && response.body()?.success == true) {
            // Commas are stripped so "1,250.50" parses as 1250.5. A missing or unparsable balance
            // sets pointLimit to 0.0.
            pointLimit = response.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            withContext(Dispatchers.Main) {
                tvWalletBalance.text = "₹${"%.2f".format(pointLimit)}"
            }
        }
    } catch (e: Exception) {}
}

class FetchSpdpTpBalanceJob(private val mobile: String, private val activity: SPDPTPActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.fetchSpdpTpBalance(mobile)
}
