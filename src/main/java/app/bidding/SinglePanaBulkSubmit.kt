/*
 * Places the activity's selected pannas as bids once the wallet covers requiredBalance, and stops
 * with a message if it does not. Several pannas go out as one BidBatchApi.post batch and a single
 * panna through placeBid, with parseBidResponse judging either reply. Session, game name, game
 * type and pannas come from the activity, and each panna carries the same amount. Every exit
 * re-enables btnSubmit on the main thread, and only an error-free run closes the screen.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.ui.SinglePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SinglePanaBulkActivity.submitBids(mobile: String, requiredBalance: Int, amount: Int) {
    try {
        // Check wallet balance
        val walletResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        // Stays 0.0 unless the reply is successful, so a failed wallet call fails any positive
        // requirement.
        var balance = 0.0
        if (walletResponse.isSuccessful && walletResponse.body()?.success == true) {
            val walletData = walletResponse.body()?.data
            // Commas are stripped before parsing, so "1,250.50" gives 1250.5; a missing balance
            // becomes "0".
            val balanceStr = walletData?.balance?.replace(",", "") ?: "0"
            balance = balanceStr.toDoubleOrNull() ?: 0.0
        }
        // An exact match passes: a balance of 100.0 against a requiredBalance of 100 goes on to
        // bidding.
        if (balance < requiredBalance) {
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = "SUBMIT"
                showMessage("Insufficient balance. Available: ₹${String.format("%.2f", balance)}")
            }
            return
        }
        var successCount = 0
        var errorMessage: String? = null

        // With zero pannas no request is sent, errorMessage stays null, and the screen closes
        // reporting 0 bids.
        if (selectedPannas.size > 1) {
            // Several pannas are sent to the batch endpoint in one request
            val bidsArray = selectedPannas.map { panna ->
                val bidData = mutableMapOf<String, Any>(
                    "game_type" to gameType.toString(),
                    "amount" to amount.toDouble(),
                    "session" to selectedSession.lowercase()
                )
                // The test is case-sensitive on selectedSession, while the session value itself is
                // sent lowercased.
                if (selectedSession.contains("Open")) {
                    bidData["open_panna"] = panna
                } else {
                    bidData["close_panna"] = panna
                }
                bidData
            }
            val response = BidBatchApi.post(mobile, gameName, bidsArray)
            val (success, message) = parseBidResponse(response)
            if (success) {
                // The batch succeeds or fails as a whole, so the count is either every panna or
                // none.
                successCount = selectedPannas.size
            } else {
                errorMessage = message ?: "Failed to place bid"
            }
        } else {
            // Single bid - use single bid API
            for (panna in selectedPannas) {
                // Unlike batch entries, a direct bid carries mobile and game_name itself.
                val bidData = mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to gameName,
                    "game_type" to gameType.toString(),
                    "amount" to amount.toDouble(),
                    "session" to selectedSession.lowercase()
                )
                if (selectedSession.contains("Open")) {
                    bidData["open_panna"] = panna
                } else {
                    bidData["close_panna"] = panna
                }

                val response = RetrofitClient.apiService.placeBid(bidData)
                val (success, message) = parseBidResponse(response)
                if (success) {
                    successCount++
                } else {
                    errorMessage = message ?: "Failed to place bid"
                    break
                }
            }
        }

        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = "SUBMIT"
            if (errorMessage == null) {
                showMessage("$successCount bids placed successfully!")
                finish()
            } else if (successCount > 0) {
                showMessage("$successCount bids placed. Error: $errorMessage")
            } else {
                showMessage(errorMessage)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = "SUBMIT"
            showMessage("Error: ${e.message}")
        }
    }
}
