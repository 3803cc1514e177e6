package app.bidding

/** One motor bid: points, id (time in millis + pana), the pana and its session ("Open"/"Close"). */
data class MotorBid(@JvmField val amount: Int, @JvmField val id: String, @JvmField val panna: String, @JvmField val type: String)
