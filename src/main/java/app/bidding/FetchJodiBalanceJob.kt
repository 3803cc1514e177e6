/*
 * Reads the wallet balance for a mobile number from the API, stores it as the activity's points
 * limit and shows it with two decimals on the main thread. FetchJodiBalanceJob wraps that call as
 * a suspend function of a scope so it can be launched as a job.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.JodiActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

suspend fun fetchJodiBalance(
    mobile: String,
    activity: JodiActivity
) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful && response.body()?.success == true) {
            val balanceStr = response.body()?.data?.balance
            // Text like "1,250.5" becomes 1250.5, and missing or unparseable text gives 0.0.
            val balance = balanceStr?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            activity.pointsLimit = balance

            withContext(Dispatchers.Main) {
                activity.walletBalanceView.text = "₹${String.format(Locale.getDefault(), "%.2f", activity.pointsLimit)}"
            }
        }
    } catch (_: Exception) {
    }
}

class FetchJodiBalanceJob(
    private val mobile: String,
    private val activity: JodiActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchJodiBalance(mobile, activity)
}
