package app.bidding

import android.util.Log
import com.renverex.ui.AddFundsActivity

/**
 * Refreshes the settings, logs the deposit limits and renders the quick amounts.
 */
internal suspend fun fetchSettingsCoroutine(activity: AddFundsActivity) {
    // Refresh must finish first, because the log and the quick amounts read the limits.
    activity.settingsManager.refreshSettings()
    Log.d("AddFundsActivity", "Fetched settings: minDeposit=${activity.settingsManager.minDeposit}, maxDeposit=${activity.settingsManager.maxDeposit}")
    activity.renderQuickAmounts()
}
