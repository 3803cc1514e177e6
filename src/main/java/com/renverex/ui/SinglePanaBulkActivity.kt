package com.renverex.ui

import app.bidding.submitBids
import app.bidding.fetchBalance
import retrofit2.Response

/** Single Pana Bulk: pick any number of single panas, one points value for each. */
class SinglePanaBulkActivity : PanaBulkActivity(3, "Single Pana Bulk", SPDPTPActivity.singlePanas, 17) {
    /** "Open" or "Close". */
    @JvmField var selectedSession = "Open"
    @JvmField val selectedPannas = picked
    override var bulkSession: String
        get() = selectedSession
        set(value) { selectedSession = value }

    override suspend fun fetchWalletBalance(mobile: String) = fetchBalance(mobile, this)

    override suspend fun placeBids(mobile: String, points: Int) = submitBids(mobile, selectedPannas.size * points, points)

    fun parseBidResponse(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showMessage(message: String) = toast(message)
}
