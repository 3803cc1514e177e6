/*
 * Fetches a mobile number's wallet history and passes only successful deposits to the history
 * screen. The class can be used as a suspend function of a coroutine scope, and invoking it just
 * runs fetchHistory; the request runs on the caller's dispatcher and screen updates switch to the
 * main dispatcher.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.AddFundsHistoryActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class WalletHistoryFetcher(
    private val mobile: String,
    private val activity: AddFundsHistoryActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchHistory()

    suspend fun fetchHistory() {
        try {
            val resp = RetrofitClient.apiService.getWalletHistory(mapOf("mobile" to mobile))
            withContext(Dispatchers.Main) {
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.success) {
                    val filtered = (body.data?.items ?: emptyList()).filter {
                        // Null fields become empty strings, so such items never match and are
                        // dropped.
                        val mode = (it.mode ?: "").lowercase(Locale.getDefault())
                        val type = (it.type ?: "").lowercase(Locale.getDefault())
                        val status = (it.status ?: "").lowercase(Locale.getDefault())

                        // ✅ include both deposit and admin/received
                        val isDeposit = mode == "deposit" || (mode == "admin" && type == "received")

                        // Example: mode "Admin", type "RECEIVED", status "Success" passes after
                        // lowercasing.
                        status == "success" && isDeposit
                    }
                    activity.showTransactions(filtered)      // ✅ filtered
                } else {
                    // Reached on an HTTP error, a null body or success false.
                    activity.showToast(body?.message ?: "Unable to load history")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { activity.showToast("Network error while loading history") }
        }

    }
}
