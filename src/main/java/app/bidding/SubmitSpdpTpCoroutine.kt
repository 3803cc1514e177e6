/*
 * Checks the user's wallet balance, then places bets for every item in the activity's panas list
 * and reports the outcome on the main thread. It reads the activity's panas, sessionState,
 * gameName and btnSubmit. Several panas go out as one batch request and a single pana goes out
 * through placeBid. Both results pass through parseResponse. Every exit path re-enables btnSubmit
 * and resets its label.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.ui.SPDPTPActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * totalAmount is used only for the balance check, while betAmount is sent as the amount of each
 * individual bet.
 */
suspend fun SPDPTPActivity.submitBids(mobile: String, totalAmount: Int, activity: SPDPTPActivity, betAmount: Int) {
    try {
        val walletResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        val walletBalance = if (walletResponse.isSuccessful && walletResponse.body()?.success == true) {
            // Commas are stripped before parsing, so "1,250.50" becomes 1250.5. A failed call or
            // an unparsable balance counts as 0.0.
            walletResponse.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        } else 0.0

        // With a balance of 90.0 and a totalAmount of 100, the method returns here and no bet is
        // sent.
        if (walletBalance < totalAmount) {
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = "SUBMIT"
                showToast("Insufficient balance. Available: \u20b9" + String.format("%.2f", walletBalance))
            }
            return
        }

        var successCount = 0
        var errorMessage: String? = null

        // Several panas go out in one batch request, a single one through placeBid
        if (panas.size > 1) {
            val bulkBetsList = ArrayList<Map<String, Any>>(panas.size)
            panas.forEach { panaItem ->
                val betDataMap: MutableMap<String, Any> = mutableMapOf(
                    "game_type" to panaItem.type.toString(),
                    "amount" to betAmount.toDouble(),
                    "session" to sessionState.lowercase(Locale.ROOT)
                )
                // The check is case-sensitive on the original sessionState, although the "session"
                // value itself is sent lowercased.
                if (sessionState.contains("Open")) betDataMap["open_panna"] = panaItem.pana
                else betDataMap["close_panna"] = panaItem.pana
                bulkBetsList.add(betDataMap)
            }

            // Mobile and game name go once for the whole batch rather than inside each bet. The
            // batch succeeds or fails as a whole, so successCount is either panas.size or 0.
            val result = BidBatchApi.post(mobile, gameName, bulkBetsList)
            val (ok, msg) = SPDPTPActivity.parseResponse(activity, result)
            if (ok) successCount = panas.size else errorMessage = msg ?: "Failed to place bid"
        } else {
            // The earlier size check means this loop runs at most once.
            for (panaItem in panas) {
                val betDataMap: MutableMap<String, Any> = mutableMapOf(
                    "mobile" to mobile, "game_name" to gameName,
                    "game_type" to panaItem.type.toString(),
                    "amount" to betAmount.toDouble(),
                    "session" to sessionState.lowercase(Locale.ROOT)
                )
                if (sessionState.contains("Open")) betDataMap["open_panna"] = panaItem.pana
                else betDataMap["close_panna"] = panaItem.pana

                val response = RetrofitClient.apiService.placeBid(betDataMap)
                val (ok, msg) = SPDPTPActivity.parseResponse(activity, response)
                if (ok) successCount++ else { errorMessage = msg ?: "Failed to place bid"; break }
            }
        }

        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = "SUBMIT"
            if (errorMessage == null) {
                showToast("$successCount bids placed successfully!")
                finish()
            } else {
                if (successCount > 0) showToast("$successCount bids placed. Error: $errorMessage")
                else showToast(errorMessage!!)
            }
        }
    } catch (e: Exception) {
        // Any exception, including a network failure, ends here and shows its message.
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = "SUBMIT"
            showToast("Error: ${e.message}")
        }
    }
}

class SubmitSpdpTpCoroutine(private val mobile: String, private val totalAmount: Int, private val activity: SPDPTPActivity, private val betAmount: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.submitBids(mobile, totalAmount, activity, betAmount)
}
