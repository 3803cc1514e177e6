/*
 * Refreshes settings, then fills the withdrawal minimum, maximum and hours labels. A label is
 * skipped if contentContainer or the view is missing.
 */
package app.bidding

import android.widget.TextView
import com.renverex.R
import com.renverex.ui.WithdrawFundsActivity

internal suspend fun WithdrawFundsActivity.fetchWithdrawSettingsCoroutine() {
        settingsManager.refreshSettings()
        // Unset limits fall back to 500 and 50000. The "%,d" format groups digits, so 50000
        // appears as ₹50,000 in a comma-grouping locale.
        contentContainer?.findViewById<TextView>(R.id.tvMinWithdraw)
            ?.text = "₹${"%,d".format(settingsManager.prefs.getInt("min_withdraw", 500))}"
        contentContainer?.findViewById<TextView>(R.id.tvMaxWithdraw)
            ?.text = "₹${"%,d".format(settingsManager.prefs.getInt("max_withdraw", 50000))}"
        contentContainer?.findViewById<TextView>(R.id.tvWithdrawTime)
            ?.text = settingsManager.describeWithdrawHours()
    }
