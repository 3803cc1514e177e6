/*
 * Places single-digit bids for a mobile number once the wallet covers the total. It reads the
 * balance first and stops with a message if the balance falls short. Otherwise it sends either one
 * batch request or one direct request and passes the response to the activity's parser. Finally,
 * on the main thread, it re-enables the submit button and either closes the screen or shows the
 * failure.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.ui.SingleDigitBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

object SingleDigitBulkSubmit {
    suspend fun submitBids(
        activity: SingleDigitBulkActivity,
        mobile: String,
        totalAmount: Double,
        bids: List<SingleDigitBid>
    ) {
        // Stays null on success and takes the first parsed failure, so the final main-thread block
        // can choose between closing the screen and showing the message.
        var failureMessage: String? = null
        try {
            val walletResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
            // Defaults to 0.0, so an unsuccessful or unparsable wallet response makes any positive
            // total fail the balance check below.
            var currentBalance = 0.0
            if (walletResponse.isSuccessful) {
                walletResponse.body()?.let { w ->
                    if (w.success) {
                        currentBalance = w.data?.balance
                            ?.replace(",", "")
                            ?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            // An equal balance passes: a total of 100.0 against a balance of 100.0 goes on to
            // placing bids.
            if (currentBalance < totalAmount) {
                withContext(Dispatchers.Main) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.text = "SUBMIT"
                    activity.showMessage(
                        "Insufficient balance. Available: ₹${
                            String.format(
                                Locale.getDefault(),
                                "%.2f",
                                currentBalance
                            )
                        }"
                    )
                }
                // Returning here skips both request paths; the button is re-enabled first so the
                // user can retry.
                return
            }

            // Several bids go out in one batch request; a single bid is placed directly.
            if (bids.size > 1) {
                val bulk = ArrayList<Map<String, Any>>()
                bids.forEach { bid ->
                    val data = mutableMapOf<String, Any>(
                        "game_type" to activity.gameType.toString(),
                        "amount" to bid.amount,
                        "session" to bid.session
                    )
                    // The digit goes under open_digit only for an Open label, in any case; every
                    // other label sends close_digit.
                    if (bid.sessionLabel.equals("Open", ignoreCase = true)) {
                        data["open_digit"] = bid.digit
                    } else {
                        data["close_digit"] = bid.digit
                    }
                    bulk.add(data)
                }
                // The batch entries leave out mobile and game_name, which are passed once to the
                // batch call instead.
                val res = BidBatchApi.post(mobile, activity.gameName, bulk)
                val (success, msg) = activity.parseBidResponse(res)
                if (!success) {
                    failureMessage = msg ?: "Failed to place bid"
                }
            } else {
                // Only reached with zero or one bid; with zero, no request is sent and the success
                // message is shown.
                for (bid in bids) {
                    val gameType = activity.gameType.toString()
                    val body = mutableMapOf<String, Any>(
                        "mobile" to mobile,
                        "game_name" to activity.gameName,
                        "game_type" to gameType,
                        "amount" to bid.amount,
                        "session" to bid.session
                    )
                    if (bid.sessionLabel.equals("Open", ignoreCase = true)) {
                        body["open_digit"] = bid.digit
                    } else {
                        body["close_digit"] = bid.digit
                    }

                    val response = RetrofitClient.apiService.placeBid(body)
                    val (success, msg) = activity.parseBidResponse(response)
                    if (!success) {
                        failureMessage = msg ?: "Failed to place bid"
                        break
                    }
                }
            }

            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                if (failureMessage == null) {
                    activity.showMessage("Bids placed successfully!")
                    activity.finish()
                } else {
                    activity.showMessage(failureMessage)
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showMessage("Error: ${e.message}")
            }
        }
    }
}
