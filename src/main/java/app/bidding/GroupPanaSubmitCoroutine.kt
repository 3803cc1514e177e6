/*
 * Validates a group bid amount, locks the submit button, then places one bid per selected panna on
 * a background coroutine. submit checks the amount against the settings and works out the total
 * the wallet must cover. PlaceBidsCoroutine reads the wallet balance and sends either one batch
 * request or sequential single requests. It then switches to the main thread to restore the button
 * and report the outcome.
 */
package app.bidding

import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import com.renverex.ui.GroupPanaActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GroupPanaSubmitCoroutine(private val activity: GroupPanaActivity, private val amount: Int, private val mobile: String) {
    
    suspend fun submit() {
        // Settings are refreshed first so that validateBid below checks against them.
        activity.settingsManager.refreshSettings()
        
        val validation = activity.settingsManager.validateBid(amount)
        // An invalid amount shows the message and returns before the button is touched, so nothing
        // is sent.
        if (!validation.isValid) {
            activity.showMessage(validation.message)
            return
        }
        
        // Calculate total required based on selected pannas count
        val totalRequired = activity.selectedPannas.size * amount
        
        // The button stays disabled until PlaceBidsCoroutine re-enables it on every exit path,
        // which blocks repeat taps meanwhile; for example, 3 pannas at 10 each need 30.
        activity.btnSubmit.isEnabled = false
        activity.btnSubmit.text = "Submitting..."
        
        // The job runs in a new IO scope that is not tied to the activity, and submit returns
        // without waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            PlaceBidsCoroutine(mobile, totalRequired, activity, amount).place()
        }
    }
    
    /**
     * Performs the network work for one group submission; requiredAmount is the total across all
     * pannas and amount is the stake per panna.
     */
    class PlaceBidsCoroutine(private val mobile: String, private val requiredAmount: Int, private val activity: GroupPanaActivity, private val amount: Int) {
        
        suspend fun place() {
            var successCount = 0
            var errorMessage: String? = null
            
            try {
                // First check wallet balance
                val walletResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                // The balance stays 0.0 when the request fails, success is not true, or the text
                // cannot be parsed, so all of these end as insufficient balance.
                var currentBalance = 0.0
                
                if (walletResponse.isSuccessful) {
                    val wallet = walletResponse.body()
                    if (wallet?.success == true) {
                        // Commas are stripped before parsing, so "1,250.50" becomes 1250.5.
                        currentBalance = wallet.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                    }
                }
                
                // A balance of 25.0 against 3 pannas at 10 each (30) stops here, with the button
                // restored and nothing placed.
                if (currentBalance < requiredAmount) {
                    withContext(Dispatchers.Main) {
                        activity.btnSubmit.isEnabled = true
                        activity.btnSubmit.text = "SUBMIT"
                        activity.showMessage("Insufficient balance. Available: ₹${"%.2f".format(currentBalance)}")
                    }
                    return
                }
                
                // BATCH MODE: For Group Pana with multiple pannas, use batch API
                if (activity.selectedPannas.size > 1) {
                    // Prepare all bids for batch submission
                    val bidsList = activity.selectedPannas.map { pann ->
                        val bidMap = mutableMapOf<String, Any>(
                            "game_type" to activity.gameType.toString(),
                            "amount" to amount.toDouble(),
                            "session" to activity.session
                        )
                        
                        // The session "open" files the panna under open_panna; any other session
                        // value sends close_panna.
                        if (activity.session == "open") {
                            bidMap["open_panna"] = pann
                        } else {
                            bidMap["close_panna"] = pann
                        }
                        
                        bidMap
                    }
                    
                    // Batch entries omit mobile and game_name because they are passed once to
                    // BidBatchApi.post.
                    val result = BidBatchApi.post(mobile, activity.gameName, bidsList)
                    val parsedResult = activity.parseBidResult(result)
                    
                    // The batch counts as all or nothing: success credits every panna and failure
                    // credits none.
                    if (parsedResult.first) {
                        successCount = activity.selectedPannas.size
                    } else {
                        errorMessage = parsedResult.second ?: "Failed to place bid"
                    }
                } else {
                    // SINGLE BID MODE: One panna at a time
                    for (pann in activity.selectedPannas) {
                        // Each single request carries mobile and game_name itself, unlike the
                        // batch entries.
                        val bidData = mutableMapOf<String, Any>(
                            "mobile" to mobile,
                            "game_name" to activity.gameName,
                            "game_type" to activity.gameType.toString(),
                            "amount" to amount.toDouble(),
                            "session" to activity.session
                        )
                        
                        if (activity.session == "open") {
                            bidData["open_panna"] = pann
                        } else {
                            bidData["close_panna"] = pann
                        }
                        
                        val response = RetrofitClient.apiService.placeBid(bidData)
                        val result = activity.parseBidResult(response)
                        
                        if (result.first) {
                            successCount++
                        } else {
                            errorMessage = result.second ?: "Failed to place bid"
                            // The first rejected bid stops the loop, so later pannas are not tried
                            // and earlier successes stand.
                            break
                        }
                    }
                }
                
                withContext(Dispatchers.Main) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.text = "SUBMIT"
                    
                    // With no error the screen closes; a partial success reports the count with
                    // the error; otherwise only the error is shown.
                    if (errorMessage == null) {
                        activity.showMessage("$successCount bids placed successfully!")
                        activity.finish()
                    } else if (successCount > 0) {
                        activity.showMessage("$successCount bids placed. Error: $errorMessage")
                    } else {
                        activity.showMessage(errorMessage)
                    }
                }
            } catch (e: Exception) {
                // Any exception restores the button and shows its message, without reporting bids
                // that were already placed.
                withContext(Dispatchers.Main) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.text = "SUBMIT"
                    activity.showMessage("Error: ${e.message}")
                }
            }
        }
    }
}
