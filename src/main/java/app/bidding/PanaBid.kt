package app.bidding

/** One SP/DP/TP chip: the pana and its type code (3 = SP, 4 = DP, 5 = TP). */
data class PanaBid(@JvmField val pana: String, @JvmField val type: Int)
