/*
 * Checks the wallet balance once, places double pana bids if it meets minBalance, and reports the
 * result on the activity. More than one bid number goes out as a single batch through BidBatchApi.
 * Otherwise each number goes through placeBid. Both paths read replies with
 * activity.parseResponse. Every exit, including exceptions, switches to the main dispatcher to
 * re-enable the submit button and show a toast.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.ui.DoublePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitBids(
        mobile: String,
        minBalance: Int,
        activity: DoublePanaBulkActivity,
        pointsPerBid: Int
) {
    try {
        // CHECK BALANCE ONCE
        val walletResponse = RetrofitClient.apiService.getWalletBalance(
            mapOf("mobile" to mobile)
        )
        // Balance stays 0.0 when the call fails or the body's success flag is not true.
        var balance = 0.0
        if (walletResponse.isSuccessful && walletResponse.body()?.success == true) {
            val data = walletResponse.body()?.data
            // Thousands separators are stripped first, so "1,250.50" parses to 1250.5; an
            // unparseable or missing value becomes 0.0.
            balance = data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        }

        // The Int minimum is compared with a Double, so 99.5 against a minimum of 100 is rejected.
        if (balance < minBalance) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showToast("Insufficient balance. Available: ₹%.2f".format(balance))
            }
            return
        }

        var errorMessage: String? = null
        var successCount = 0

        if (activity.bidNumbers.size > 1) {
            // SINGLE BATCH SUBMISSION — ONE API CALL
            val bidItems = mutableListOf<Map<String, Any>>()
            for (num in activity.bidNumbers) {
                // Batch items leave out mobile and game_name because BidBatchApi.post receives
                // them as separate arguments.
                val bidMap = mutableMapOf<String, Any>(
                    "game_type" to activity.gameType.toString(),
                    "amount" to pointsPerBid.toDouble(),
                    "session" to activity.session.lowercase()
                )
                // The check runs on the original session text and is case-sensitive; any session
                // without "Open" sends the number as close_panna.
                if (activity.session.contains("Open")) {
                    bidMap["open_panna"] = num
                } else {
                    bidMap["close_panna"] = num
                }
                bidItems.add(bidMap)
            }

            // Send all bids in one request
            val response = BidBatchApi.post(
                mobile,
                activity.gameName,
                bidItems
            )

            val (success, errorMsg) = activity.parseResponse(response)
            if (!success) {
                errorMessage = errorMsg ?: "Failed to place bid"
            }
            // The batch count is all or nothing: five numbers give 5 on success and 0 on any
            // failure.
            successCount = if (errorMessage == null) activity.bidNumbers.size else 0
        } else {
            // One request per bid, stopping at the first failure
            for (num in activity.bidNumbers) {
                // Unlike batch items, each single request map carries mobile and game_name itself.
                val bidMap = mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to activity.gameName,
                    "game_type" to activity.gameType.toString(),
                    "amount" to pointsPerBid.toDouble(),
                    "session" to activity.session.lowercase()
                )
                if (activity.session.contains("Open")) {
                    bidMap["open_panna"] = num
                } else {
                    bidMap["close_panna"] = num
                }
                val response = RetrofitClient.apiService.placeBid(bidMap)
                val (success, errorMsg) = activity.parseResponse(response)
                if (!success) {
                    errorMessage = errorMsg ?: "Failed to place bid"
                    // Stopping here leaves successCount at the number of bids placed before the
                    // failure.
                    break
                }
                successCount++
            }
        }

        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT"

            val error = errorMessage
            // With an empty bidNumbers list, no request is sent, so this toast reads "0 bids
            // placed successfully!" and the activity finishes.
            if (error == null) {
                activity.showToast("$successCount bids placed successfully!")
                activity.finish()
            } else if (successCount > 0) {
                activity.showToast("$successCount bids placed. Error: $error")
            } else {
                activity.showToast(error)
            }
        }

    } catch (e: Exception) {
        // Any exception from the network calls or parsing lands here; a null message shows as
        // "Error: null".
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT"
            activity.showToast("Error: ${e.message}")
        }
    }
}
