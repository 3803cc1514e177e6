/*
 * Places the bids held by a JodiActivity after checking the wallet balance, and reports the
 * outcome on that activity. submitBids reads the balance and stops if it is below minBalance.
 * Otherwise it sends several bids as one batch, or a single bid through placeBid, and keeps the
 * first error message. Every exit path re-enables the submit button and restores its label on the
 * main thread. JodiSubmitJob wraps the call as a suspend function of a CoroutineScope so it can be
 * passed to a launcher.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.ui.JodiActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

suspend fun submitBids(mobile: String, minBalance: Double, activity: JodiActivity) {
    try {
        val balResp = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        // A failed or unsuccessful reply counts as a balance of 0.0.
        val balVal = if (balResp.isSuccessful && balResp.body()?.success == true) {
            (balResp.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0)
        } else 0.0
        // For example, a balance of 40.0 against a minBalance of 50.0 shows the toast and returns
        // before any bid is sent.
        if (balVal < minBalance) {
            withContext(Dispatchers.Main) {
                activity.submitButton.isEnabled = true
                activity.submitButton.text = "SUBMIT"
                activity.showToast("Insufficient balance. Available: ₹${String.format(Locale.getDefault(), "%.2f", balVal)}")
            }
            return
        }
        // Several bids go out as one batch; a single bid uses the regular endpoint
        val err: String? = if (activity.bids.size > 1) {
            val items = activity.bids.mapTo(ArrayList<Map<String, Any>>()) { b -> mapOf(
                "game_type" to activity.gameType.toString(),
                "amount" to b.amount,
                "session" to "open",
                "open_digit" to b.digit
            ) }
            val result = BidBatchApi.post(mobile, activity.gameName, items)
            val (ok, msg) = JodiActivity.parseResponse(activity, result)
            if (!ok) msg ?: "Failed to place bid" else null
        } else {
            var firstErr: String? = null
            // With an empty bid list this loop does nothing, so err stays null and the success
            // path runs.
            for (b in activity.bids) {
                val resp = RetrofitClient.apiService.placeBid(mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to activity.gameName,
                    "game_type" to activity.gameType.toString(),
                    "amount" to b.amount,
                    "session" to "open",
                    "open_digit" to b.digit
                ))
                val (ok, msg) = JodiActivity.parseResponse(activity, resp)
                // The first rejected bid ends the loop, and its message, or the default, becomes
                // err.
                if (!ok) { firstErr = msg ?: "Failed to place bid"; break }
            }
            firstErr
        }
        withContext(Dispatchers.Main) {
            activity.submitButton.isEnabled = true
            activity.submitButton.text = "SUBMIT"
            // A null err means every request was accepted, so the activity closes.
            if (err == null) {
                activity.showToast("Bids placed successfully!")
                activity.finish()
            } else {
                activity.showToast(err)
            }
        }
    } catch (e: Exception) {
        // Any exception from the requests lands here and is shown with its message.
        withContext(Dispatchers.Main) {
            activity.submitButton.isEnabled = true
            activity.submitButton.text = "SUBMIT"
            activity.showToast("Error: " + e.message)
        }
    }
}

class JodiSubmitJob(
    private val mobile: String,
    private val minBalance: Double,
    private val activity: JodiActivity
) : suspend (CoroutineScope) -> Unit {
    /**
     * Delegates to submitBids with the values given to the constructor.
     */
    override suspend fun invoke(scope: CoroutineScope) = submitBids(mobile, minBalance, activity)
}
