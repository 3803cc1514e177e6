package app.bidding

/**
 * One jodi or panna bid in a screen's list: the points, a row id for deleting it, the jodi or
 * panna number and the session ("Open"/"Close").
 */
data class Bid(
    @JvmField val amount: Int,
    @JvmField val id: String,
    @JvmField val digit: String,
    @JvmField val type: String
)
