/*
 * Places the activity's bids after checking that the wallet balance covers the total, using one
 * batch request for several bids or sequential single requests otherwise. Every outcome ends on
 * the main thread by re-enabling the submit button and showing a message; full success also
 * finishes the activity.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.ui.MotorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitBidsJob(
    mobile: String,
    total: Double,
    activity: MotorActivity
) {
        try {
            // First check wallet balance
            val walletResponse = RetrofitClient.apiService.getWalletBalance(
                mapOf("mobile" to mobile)
            )

            // A failed, unsuccessful or unparseable wallet response leaves the balance at 0.0, so
            // any positive total is then rejected.
            var availableBalance = 0.0
            if (walletResponse.isSuccessful) {
                walletResponse.body()?.let { wr ->
                    if (wr.success) {
                        // Thousands separators are stripped first, e.g. "1,250.50" parses as
                        // 1250.5.
                        availableBalance = wr.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                    }
                }
            }

            // For example, a balance of 100.0 against a total of 150.0 stops here with "Available:
            // ₹100.00".
            if (availableBalance < total) {
                withContext(Dispatchers.Main) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.text = "SUBMIT"
                    activity.showMessage("Insufficient balance. Available: ₹${"%.2f".format(availableBalance)}")
                }
                return
            }

            // Submit bids
            var allSuccess = true
            var errorMsg = ""

            // Batch endpoint for multiple bids
            if (activity.bids.size > 1) {
                // Batch entries carry only the bet fields; mobile and game name go to the batch
                // call separately.
                val betsList = activity.bids.map { bid ->
                    val betMap = mutableMapOf<String, Any>(
                        "game_type" to activity.gameType.toString(),
                        "amount" to bid.amount.toDouble(),
                        "session" to bid.type.lowercase()
                    )
                    // Types starting with "Open" send the panna as open_panna and all others as
                    // close_panna; the session is the lowercased type.
                    if (bid.type.startsWith("Open")) {
                        betMap["open_panna"] = bid.panna
                    } else {
                        betMap["close_panna"] = bid.panna
                    }
                    betMap
                }
                val response = BidBatchApi.post(mobile, activity.gameName, betsList)
                // One parsed result decides the whole batch, with a default message when none is
                // returned.
                val (ok, msg) = activity.parseBidResponse(response)
                if (!ok) {
                    allSuccess = false
                    errorMsg = msg ?: "Failed to place bid"
                }
            } else {
                // One request per bid; stops at the first failure
                for (bid in activity.bids) {
                    val params = mutableMapOf<String, Any>(
                        "mobile" to mobile,
                        "game_name" to activity.gameName,
                        "game_type" to activity.gameType.toString(),
                        "amount" to bid.amount.toDouble(),
                        "session" to bid.type.lowercase()
                    )
                    if (bid.type.startsWith("Open")) {
                        params["open_panna"] = bid.panna
                    } else {
                        params["close_panna"] = bid.panna
                    }

                    // Bids accepted before a failure stay placed; the loop only stops sending
                    // further ones.
                    val response = RetrofitClient.apiService.placeBid(params)
                    val (ok, msg) = activity.parseBidResponse(response)
                    if (!ok) {
                        allSuccess = false
                        errorMsg = msg ?: "Failed to place bid"
                        break
                    }
                }
            }

            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"

                // With an empty bid list no request is sent, allSuccess stays true and the
                // activity finishes.
                if (allSuccess) {
                    activity.showMessage("Bids placed successfully!")
                    activity.finish()
                } else {
                    activity.showMessage(errorMsg)
                }
            }

        } catch (e: Exception) {
            // Any exception above, including from the balance request, shows its message here.
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showMessage("Error: ${e.message}")
            }
        }
}
