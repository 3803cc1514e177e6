/*
 * Checks the wallet balance for a mobile number, places the digits in the activity's bid list, and
 * reports the outcome on screen. The balance and bid requests run in the calling context. The code
 * switches to the main dispatcher only to run a show class, since each one changes the activity's
 * views. ShowInsufficientBalance handles a balance below minBalance, ShowBidResult follows
 * placement, and ShowBidError handles any exception thrown on the way.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.ui.JodiBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JodiBulkSubmitCoroutine(
    private val mobile: String,
    private val minBalance: Int,
    private val activity: JodiBulkActivity,
    private val bidAmount: Int
) {

    suspend fun submitBids() {

        try {

            val api = RetrofitClient.apiService

            val balanceRes = api.getWalletBalance(mapOf("mobile" to mobile))

            // An unparsable or missing balance counts as zero
            val balance =
                if (balanceRes.isSuccessful) {
                    // Commas are stripped before parsing, so "1,250.50" becomes 1250.5; a body
                    // whose success flag is false is treated like a missing one.
                    balanceRes.body()
                        ?.takeIf { it.success }
                        ?.data
                        ?.balance
                        ?.replace(",", "")
                        ?.toDoubleOrNull() ?: 0.0
                } else 0.0

            // A Double is compared with an Int here: a balance of 99.5 against a minBalance of 100
            // stops here, while exactly 100 continues.
            if (balance < minBalance) {

                withContext(Dispatchers.Main) {

                    ShowInsufficientBalance(activity, balance).show()

                }

                return

            }

            // An empty list takes the single-bid branch with no iterations, leaving successCount
            // at 0 and error null.
            val bids = activity.bidList

            var successCount = 0
            var error: String? = null

            // Several digits go out in one batch request, a single one is placed on its own
            if (bids.size > 1) {

                val bodyList = bids.map {

                    mapOf(
                        "game_type" to activity.gameType.toString(),
                        "amount" to bidAmount.toDouble(),
                        "session" to "open",
                        "open_digit" to it
                    )
                }

                val res = BidBatchApi.post(mobile, activity.gameName, bodyList)

                val (success, resError) = activity.parseResponse(res)

                // The batch counts as all or nothing: success credits every bid, and failure
                // leaves successCount at 0.
                if (success) successCount = bids.size
                else error = resError ?: "Failed to place bid"

            } else {

                for (num in bids) {

                    val res = api.placeBid(
                        mapOf(
                            "mobile" to mobile,
                            "game_name" to activity.gameName,
                            "game_type" to activity.gameType.toString(),
                            "amount" to bidAmount.toDouble(),
                            "session" to "open",
                            "open_digit" to num
                        )
                    )

                    val (success, resError) = activity.parseResponse(res)

                    if (success) {
                        successCount++
                    } else {
                        // Later digits are not attempted after a failure.
                        error = resError ?: "Failed to place bid"
                        break
                    }

                }

            }

            withContext(Dispatchers.Main) {

                ShowBidResult(activity, error, successCount).show()

            }

        } catch (e: Exception) {

            withContext(Dispatchers.Main) {

                ShowBidError(activity, e).show()

            }

        }
    }
}
