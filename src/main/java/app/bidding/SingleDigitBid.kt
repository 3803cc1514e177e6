package app.bidding

/**
 * One single-digit bid: the points, a row id, the digit, the session as shown ("Open"/"Close")
 * and as sent ("open"/"close").
 */
data class SingleDigitBid(
    @JvmField val amount: Int,
    @JvmField val id: String,
    @JvmField val digit: String,
    @JvmField val sessionLabel: String,
    @JvmField val session: String
)
