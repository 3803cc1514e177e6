/*
 * Checks a jodi bid's points against freshly refreshed settings and, if valid, appends it to a
 * JodiActivity's bid list, clears both inputs and toasts the result. JodiBidCoroutine wraps this
 * as a suspend block that takes a CoroutineScope.
 */
package com.renverex.ui

import app.bidding.Bid
import kotlinx.coroutines.CoroutineScope

private suspend fun addJodiBid(activity: JodiActivity, points: Int, jodi: String) {
    // Settings are refreshed first so validation uses current limits.
    activity.settingsManager.refreshSettings()
    val validation = activity.settingsManager.validateBid(points)
    val resultText: String = if (!validation.isValid) {
        validation.message
    } else {
        activity.bids.add(Bid(points, System.currentTimeMillis().toString(), jodi, "Open"))
        // The new bid is the last item, so its index is size - 1.
        activity.bidsAdapter.notifyItemInserted(activity.bids.size - 1)
        activity.jodiInput.text.clear()
        activity.pointsInput.text.clear()
        activity.refreshBidsView()
        "Bid added for $jodi!"
    }
    activity.showToast(resultText)
}

class JodiBidCoroutine(
    private val activity: JodiActivity,
    private val points: Int,
    private val jodi: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = addJodiBid(activity, points, jodi)
}
