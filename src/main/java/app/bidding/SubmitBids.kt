/*
 * Places the activity's pending bids for a mobile number once the wallet balance is shown to cover
 * the given total, then reports the outcome on the main thread. It reads the balance first and
 * stops early if the balance is too low. Otherwise, more than one bid goes out as one batch, while
 * zero or one bid goes through the per-bid call. Every exit path re-enables the submit button and
 * restores its label.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.ui.PannaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PannaActivity.submitBids(
    mobile: String,
    total: Double,
) {
    try {
        val api = com.renverex.network.RetrofitClient.apiService

        // Check the wallet balance before placing any bid.
        val walletResp = api.getWalletBalance(mapOf("mobile" to mobile))
        val walletBody = walletResp.takeIf { it.isSuccessful }?.body()?.takeIf { it.success }
        // Commas are stripped so "1,250.50" parses to 1250.5. A failed call, a false success flag
        // or an unparsable value all fall back to 0.0, which blocks any positive total.
        val balance = walletBody?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0

        if (balance < total) {
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = "SUBMIT"
                showToast("Insufficient balance. Available: \u20b9${String.format("%.2f", balance)}")
            }
            return
        }

        var err: String? = null

        if (bids.size > 1) {
            // Several bids go out in one batch request.
            val betsList = bids.map { bid ->
                mutableMapOf<String, Any>(
                    "game_type" to gameType.toString(),
                    "amount" to bid.amount.toDouble(),
                    "session" to bid.type.lowercase()
                ).apply {
                    // A type starting with "Open" sends the digit as open_panna, and any other
                    // type sends it as close_panna.
                    if (bid.type.startsWith("Open")) put("open_panna", bid.digit) else put("close_panna", bid.digit)
                }
            }
            val pair = parseResponse(BidBatchApi.post(mobile, gameName, betsList))
            if (!pair.first) err = pair.second ?: "Failed to place bid"
        } else {
            // A single bid goes to the single-bid endpoint.
            for (bid in bids) {
                val data = mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to gameName,
                    "game_type" to gameType.toString(),
                    "amount" to bid.amount.toDouble(),
                    "session" to bid.type.lowercase()
                )
                if (bid.type.startsWith("Open")) data["open_panna"] = bid.digit
                else data["close_panna"] = bid.digit
                val pair = parseResponse(RetrofitClient.apiService.placeBid(data))
                if (!pair.first) { err = pair.second ?: "Failed to place bid"; break }
            }
        }
        val resultMessage: String? = err

        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = "SUBMIT"
            // finish() runs only when no error was recorded, so after a failure the screen stays
            // open with the button re-enabled.
            if (resultMessage == null) {
                showToast("Bids placed successfully!")
                finish()
            } else {
                showToast(resultMessage)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true; btnSubmit.text = "SUBMIT"
            showToast("Error: ${e.message}")
        }
        return
    }
}
