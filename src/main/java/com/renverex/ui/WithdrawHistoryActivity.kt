/*
 * Withdraw history page: the base page supplies the title, navigation and empty-state strings, and
 * onCreate starts FetchHistoryJob on the IO dispatcher with the stored mobile and this activity.
 */
package com.renverex.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.bidding.FetchHistoryJob
import app.prefs.UserSessionStore
import com.renverex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The user's withdrawal requests as transaction rows, or the empty state. */
class WithdrawHistoryActivity : BasePageActivity() {

    override val titleText = "Withdraw History"
    override val subtitle = "Withdrawals you have requested"
    override val checkedNavId = R.id.nav_funds
    override val bottomItemId = R.id.bottom_wallet
    override val selectedBottomItemId: Int? = null
    override val emptyStateTitleRes = R.string.empty_state_withdraw_title
    override val emptyStateSubtitleRes = R.string.empty_state_withdraw_subtitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a stored mobile no fetch starts, so the page stays as the base page built it.
        val mobile = UserSessionStore(this).getUserMobile() ?: return
        lifecycleScope.launch(Dispatchers.IO) { FetchHistoryJob(mobile, this@WithdrawHistoryActivity)() }
    }
}
