/*
 * Fetches settings from the remote API and stores them through SettingsManager.saveSettings,
 * returning whether a fresh set was saved. SettingsUpdateBlock wraps that fetch as a suspending
 * function of a CoroutineScope, so it can be passed wherever such a block is expected.
 */
package app.prefs

import android.util.Log
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope

/**
 * Yields true only when the HTTP call succeeds, the body's success flag is set and data is
 * non-null; any thrown exception becomes false instead of propagating.
 */
suspend fun SettingsManager.fetchSettingsData(): Boolean {
    return try {
        Log.d("SettingsManager", "Fetching fresh settings from API...")
        
        val apiService = RetrofitClient.apiService
        val response = apiService.getSettings(emptyMap())
        
        val settingsResponse = response.body()
        if (response.isSuccessful && settingsResponse != null && settingsResponse.success) {
            settingsResponse.data?.let { data ->
                SettingsManager.saveSettings(this, data)

                // After saving, values are read back for the log; min_withdraw is read from prefs
                // directly and shows 500 if the key is absent.
                Log.d("SettingsManager", "Settings saved: minBid=${getMinBid()}, maxBid=${getMaxBid()}, minWithdraw=${prefs.getInt("min_withdraw", 500)}")
                true
            } ?: false
        } else {
            Log.e("SettingsManager", "API failed: ${response.message()}")
            false
        }
    } catch (e: Exception) {
        Log.e("SettingsManager", "Error fetching settings: ${e.message}")
        false
    }
}

/** The block that SettingsManager.refreshSettings runs on the IO dispatcher. */
class SettingsUpdateBlock(private val manager: SettingsManager) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = manager.fetchSettingsData()
}
