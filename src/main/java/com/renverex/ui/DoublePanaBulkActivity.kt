/*
 * Double Pana Bulk screen built on PanaBulkActivity, exposing its session, picked numbers, balance
 * fetch and bid submission to the bidding helpers.
 */
package com.renverex.ui

import app.bidding.fetchDoublePanaBulkBalance
import app.bidding.submitBids
import retrofit2.Response

/** Double Pana Bulk: pick any number of double panas, one points value for each. */
class DoublePanaBulkActivity : PanaBulkActivity(4, "Double Pana Bulk", SPDPTPActivity.doublePanas, 1) {
    @JvmField var session = "Open"
    @JvmField val bidNumbers = picked
    /**
     * Reads and writes go to the session field, so both names stay in step.
     */
    override var bulkSession: String
        get() = session
        set(value) { session = value }

    override suspend fun fetchWalletBalance(mobile: String) = fetchDoublePanaBulkBalance(mobile, this)

    /**
     * The amount sent is picks times points, e.g. 3 panas at 10 points is 30.
     */
    override suspend fun placeBids(mobile: String, points: Int) = submitBids(mobile, bidNumbers.size * points, this, points)

    fun parseResponse(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showToast(message: String) = toast(message)
}
