/*
 * Loads up to 100 withdrawal history entries for one mobile number and passes the outcome to the
 * history screen. The request runs in the caller's coroutine context. Handling then switches to
 * the main dispatcher, using the result handler for any response that arrived and the error
 * handler when anything in the try block throws, including a failure inside the result handler.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.network.WalletHistoryResponse
import com.renverex.ui.WithdrawHistoryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class FetchHistoryJob(
    private val mobile: String,
    private val activity: WithdrawHistoryActivity
) {
    suspend operator fun invoke() {
        try {

            val apiService = RetrofitClient.apiService
            val map = mapOf("mobile" to mobile, "limit" to 100)

            val response = apiService.getWithdrawalHistory(map)

            withContext(Dispatchers.Main) { FetchHistoryResultHandler(response, activity).invoke() }

        } catch (e: Exception) {

            withContext(Dispatchers.Main) { FetchHistoryErrorHandler(activity).invoke() }
        }
    }

    private class FetchHistoryResultHandler(
        private val response: Response<WalletHistoryResponse>,
        private val activity: WithdrawHistoryActivity
    ) {
        operator fun invoke() {

            val body = response.body()
            // Both conditions must hold: a 2xx status and a body flag of exactly true. A missing
            // body or a null flag goes to the else branch and shows the server message or the
            // fallback.
            if (response.isSuccessful && body?.success == true) {
                // Null data or null items still count as success and show an empty list.
                val items = body.data?.items ?: emptyList()
                activity.showTransactions(items)
            } else {
                val errorMessage = body?.message ?: "Unable to load history"
                activity.showToast(errorMessage)
            }
        }
    }

    private class FetchHistoryErrorHandler(
        private val activity: WithdrawHistoryActivity
    ) {
        operator fun invoke() {
            activity.showToast("Network error while loading history")
        }
    }
}
