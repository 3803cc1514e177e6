/*
 * Checks a user's wallet balance and, if it reaches minBalance, places the jodi bids selected in a
 * GroupJodiActivity, then reports the outcome on that activity. run makes its network calls on the
 * caller's dispatcher and switches to Dispatchers.Main only to update the submit button and show
 * messages. More than one selected jodi is sent in one batch request, otherwise bids go one
 * request at a time. Every exit path, including exceptions, sets the submit button back to enabled
 * with the text SUBMIT.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.network.WalletResponse
import com.renverex.ui.GroupJodiActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Balance check + bid submission
 * Checks the wallet balance, then places the selected jodi bids
 */
class GroupJodiSubmitCoroutine(
    private val activity: GroupJodiActivity,
    private val mobile: String,
    private val amount: Int,
    private val minBalance: Int
) {
    suspend fun run() {
        try {
            // First check balance
            val balanceResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))

            var balance = 0.0
            if (balanceResponse.isSuccessful) {
                val walletResp: WalletResponse? = balanceResponse.body()
                if (walletResp != null && walletResp.success) {
                    // Commas are stripped before parsing, so "1,250.50" becomes 1250.5; a failed
                    // request, null body, false success or unparsable string leaves balance at
                    // 0.0.
                    balance = walletResp.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                }
            }

            // Check balance
            if (balance < minBalance) {
                // Because a failed lookup yields 0.0, any positive minBalance stops here before a
                // bid is sent.
                withContext(Dispatchers.Main) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.text = "SUBMIT"
                    activity.showMessage("Insufficient balance. Available: ₹${String.format("%.2f", balance)}")
                }
                return
            }

            // Submit bids
            val bidsToPlace = activity.selectedJodis
            var errorMsg: String? = null
            var successCount = 0

            // With no jodis selected the loop below does nothing, errorMsg stays null, and the
            // user sees "0 bids placed successfully!" before the activity closes.
            if (bidsToPlace.size > 1) {
                // Batch API
                val bidsList = bidsToPlace.map { jodi ->
                    mapOf(
                        "game_type" to activity.gameType.toString(),
                        "amount" to amount.toDouble(),
                        "session" to "open",
                        "open_digit" to jodi
                    )
                }

                val result = BidBatchApi.post(mobile, activity.gameName, bidsList)
                val (success, message) = activity.parseBidResponse(result)

                if (success) {
                    // The batch result is all-or-nothing here: success counts every jodi as
                    // placed, failure counts none.
                    successCount = bidsToPlace.size
                } else {
                    errorMsg = message ?: "Failed to place bid"
                }
            } else {
                // Single API
                for (jodi in bidsToPlace) {
                    val bidData = mapOf(
                        "mobile" to mobile,
                        "game_name" to activity.gameName,
                        "game_type" to activity.gameType.toString(),
                        "amount" to amount.toDouble(),
                        "session" to "open",
                        "open_digit" to jodi
                    )
                    val result = RetrofitClient.apiService.placeBid(bidData)
                    val (success, message) = activity.parseBidResponse(result)
                    if (success) {
                        successCount++
                    } else {
                        errorMsg = message ?: "Failed to place bid"
                        // Stops at the first failure, so later jodis are never sent while earlier
                        // ones stay placed and are counted.
                        break
                    }
                }
            }

            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"

                // For example, 2 of 3 jodis placed before a failure shows "2 bids placed. Error:
                // ..." and keeps the screen open; the last branch is reached only when the first
                // bid failed.
                if (errorMsg == null) {
                    activity.showMessage("$successCount bids placed successfully!")
                    activity.finish()
                } else if (successCount > 0) {
                    activity.showMessage("$successCount bids placed. Error: $errorMsg")
                } else {
                    activity.showMessage(errorMsg!!)
                }
            }
        } catch (e: Exception) {
            // An exception from the balance call or any bid call lands here, and bids placed
            // before it are not reported.
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showMessage("Error: ${e.message}")
            }
        }
    }
}
