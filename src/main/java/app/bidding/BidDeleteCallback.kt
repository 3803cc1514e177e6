package app.bidding

import com.renverex.ui.JodiActivity

/** Removes the Jodi bid with the given id from the list and refreshes the list and totals. */
class BidDeleteCallback(private val activity: JodiActivity) : (String) -> Unit {
    override fun invoke(id: String) {
        activity.bids.removeAll { it.id == id }
        activity.bidsAdapter.notifyDataSetChanged()
        activity.refreshBidsView()
    }
}
