package app.bidding

import com.renverex.ui.HomeActivity

/** Stops Home's pull-to-refresh spinner when the wallet reload ends. */
class RefreshDoneCallback(private val home: HomeActivity) : () -> Unit {
    override fun invoke() {
        home.swipeRefresh.isRefreshing = false
    }
}
