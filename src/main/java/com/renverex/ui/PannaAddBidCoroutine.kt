/*
 * Re-reads settings, then checks the points against them. An invalid bid only shows the validation
 * message in a toast. A valid bid is appended to the list, the inputs are cleared and the totals
 * are refreshed. PannaAddBidCoroutine wraps this as a suspend block that takes a CoroutineScope.
 */
package com.renverex.ui

import app.bidding.Bid
import kotlinx.coroutines.CoroutineScope

suspend fun addPannaBid(activity: PannaActivity, points: Int, pana: String) {
        // Refreshing first means validateBid checks against the latest loaded settings.
        activity.settingsManager.refreshSettings()
        val validation = activity.settingsManager.validateBid(points)
        val resultText: String = if (!validation.isValid) {
            validation.message
                } else {
                    // No dispatcher switch happens here, so the caller must already be on the main
                    // thread for these view changes.
                    activity.bids.add(Bid(points, System.currentTimeMillis().toString(), pana, activity.selectedSession))
                    // The new bid was appended, so its position is the last index: size - 1.
                    activity.bidsAdapter.notifyItemInserted(activity.bids.size - 1)
                    activity.panaInput.text.clear()
                    activity.pointsInput.text.clear()
                    activity.updateTotals()
                    "Bid added for $pana!"
                }
        activity.showToast(resultText)
    }

class PannaAddBidCoroutine(private val activity: PannaActivity, private val points: Int, private val pana: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = addPannaBid(activity, points, pana)
}
