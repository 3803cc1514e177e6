/*
 * Checks the wallet balance for a mobile number, then places single-digit bids and reports the
 * result through the activity's submit button and messages. Network calls run in the caller's
 * coroutine context, and each UI update switches to the main dispatcher. If the balance is below
 * the total, no bid is sent. SingleDigitSubmitJob stores the arguments so the submission can be
 * passed around as a suspend function of a CoroutineScope and started later.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.network.WalletResponse
import com.renverex.ui.SingleDigitActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

suspend fun SingleDigitActivity.submitBids(
    mobile: String,
    totalAmount: Double,
    bidsToPlace: List<SingleDigitBid>,
) {
    try {
        val walletResp = RetrofitClient.apiService.getWalletBalance(
            mapOf("mobile" to mobile)
        )
        
        // Commas are removed before parsing, so "1,250.50" becomes 1250.5. A failed response, a
        // false success flag, a missing balance or text that cannot be parsed all count as 0.0.
        val availableBalance = if (walletResp.isSuccessful) {
            (walletResp.body() as? WalletResponse)?.takeIf { it.success }?.data?.balance
                ?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        } else {
            0.0
        }
        
        // For example, a balance of 100.0 against a total of 150.0 re-enables the button, shows
        // the formatted balance and returns early.
        if (availableBalance < totalAmount) {
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = "SUBMIT"
                showMessage("Insufficient balance. Available: ₹${String.format(Locale.getDefault(), "%.2f", availableBalance)}")
            }
            return
        }

        var bidError: String? = null
        // A single bid goes through placeBid; several bids are sent as one batch.
        if (bidsToPlace.size <= 1) {
            // The loop runs at most once. An empty list sends nothing and leaves bidError null, so
            // the success branch runs.
            for (bid in bidsToPlace) {
                val params = mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to gameName,
                    "game_type" to gameType.toString(),
                    "amount" to bid.amount,
                    "session" to bid.session
                )
                // A session label of "Open", in any case, puts the digit under open_digit; any
                // other label uses close_digit.
                if (bid.sessionLabel.equals("Open", ignoreCase = true)) {
                    params["open_digit"] = bid.digit
                } else {
                    params["close_digit"] = bid.digit
                }
                val response = RetrofitClient.apiService.placeBid(params)
                val (success, message) = parseResponse(response)
                if (!success) {
                    bidError = message ?: "Failed to place bid"
                    break
                }
            }
        } else {
            // Batch entries leave out mobile and game_name, which are passed once to
            // BidBatchApi.post.
            val bidsPayload = bidsToPlace.map { bid ->
                val payload = mutableMapOf<String, Any>(
                    "game_type" to gameType.toString(),
                    "amount" to bid.amount,
                    "session" to bid.session
                )
                if (bid.sessionLabel.equals("Open", ignoreCase = true)) payload["open_digit"] = bid.digit else payload["close_digit"] = bid.digit
                payload
            }
            val batchResponse = BidBatchApi.post(
                mobile = mobile,
                gameName = gameName,
                bids = bidsPayload
            )
            val (success, message) = parseResponse(batchResponse)
            if (!success) bidError = message ?: "Failed to place bid"
        }
        
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = "SUBMIT"
            
            // finish() runs only when no error was recorded; otherwise the activity stays open
            // with the button enabled.
            if (bidError == null) {
                showMessage("Bids placed successfully!")
                finish()
            } else {
                showMessage(bidError)
            }
        }
    } catch (e: Exception) {
        // Any exception from the balance check or from bid placement ends here, and its message is
        // shown after "Error: ".
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = "SUBMIT"
            showMessage("Error: ${e.message}")
        }
    }
}

class SingleDigitSubmitJob(
    private val mobile: String,
    private val totalAmount: Double,
    private val bidsToPlace: List<SingleDigitBid>,
    private val activity: SingleDigitActivity
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; the call goes straight to submitBids with the stored values.
     */
    override suspend fun invoke(scope: CoroutineScope) = activity.submitBids(mobile, totalAmount, bidsToPlace)
}
