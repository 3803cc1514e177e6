package app.bidding

import com.renverex.ui.SPDPTPActivity

/** Removes a chip from the SP/DP/TP list and refreshes the grid and the summary. */
class PanaRemoveListener(private val activity: SPDPTPActivity) : (PanaBid) -> Unit {
    override fun invoke(bid: PanaBid) {
        activity.panas.remove(bid)
        activity.panaAdapter.notifyDataSetChanged()
        activity.updateSummary()
    }
}
