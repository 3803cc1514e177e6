/*
 * Downloads app settings for HomeActivity and stores each limit, the withdrawal hours and the
 * links in the app_settings_prefs preferences, using fallback values. It then copies the share
 * link and website into the activity's fields. A failed response, a body without success true, or
 * an exception waits 1.5 seconds and starts the next attempt in a new IO coroutine until
 * maxAttempts is reached.
 */
package com.renverex.ui

import android.content.Context.MODE_PRIVATE
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun HomeActivity.fetchSettings(attempt: Int, maxAttempts: Int = HomeActivity.MAX_ATTEMPTS) {
    try {
        val response = RetrofitClient.apiService.getSettings(emptyMap())
        // A successful response whose data is null saves nothing and does not retry.
        if (response.isSuccessful && response.body()?.success == true) {
            val data = response.body()?.data
            if (data != null) {
                val prefs = getSharedPreferences("app_settings_prefs", MODE_PRIVATE)
                prefs.edit().apply {
                    // Each limit arrives as a string, so a missing or non-numeric value such as
                    // "abc" or "1.5" stores the default, here 100.
                    putInt("min_deposit", data.minDeposit?.toIntOrNull() ?: 100)
                    putInt("max_deposit", data.maxDeposit?.toIntOrNull() ?: 50000)
                    putInt("min_withdraw", data.minWithdraw?.toIntOrNull() ?: 500)
                    putInt("max_withdraw", data.maxWithdraw?.toIntOrNull() ?: 50000)
                    putInt("min_transfer", data.minTransfer?.toIntOrNull() ?: 100)
                    putInt("max_transfer", data.maxTransfer?.toIntOrNull() ?: 10000)
                    putInt("min_bid", data.minBid?.toIntOrNull() ?: 10)
                    putInt("max_bid", data.maxBid?.toIntOrNull() ?: 10000)
                    putInt("welcome_bonus", data.welcomeBonus?.toIntOrNull() ?: 0)
                    putString("withdraw_open_time", data.withdrawOpenTime ?: "09:00")
                    putString("withdraw_close_time", data.withdrawCloseTime ?: "18:00")
                    putString("share_link", data.shareLink ?: "")
                    putString("website", data.website ?: "")
                    putLong("last_fetch_time", System.currentTimeMillis())
                    apply()
                }
                android.util.Log.d("HomeActivity", "Settings saved: minBid=${data.minBid}, maxBid=${data.maxBid}, minWithdraw=${data.minWithdraw}")
                // The preferences are written first, and the in-memory fields are then set on the
                // main thread for the activity to read.
                withContext(Dispatchers.Main) {
                    shareLink = data.shareLink ?: ""
                    contactWebsite = data.website ?: ""
                }
            }
        } else {
            // With attempt 1 and maxAttempts 3, attempts 2 and 3 follow, and attempt 3 stops
            // retrying. The retry runs in its own scope, so this call returns without waiting for
            // it.
            if (attempt < maxAttempts) {
                kotlinx.coroutines.delay(1500L)
                withContext(Dispatchers.Main) {
                    CoroutineScope(Dispatchers.IO).launch { fetchSettings(attempt + 1, maxAttempts) }
                }
            }
        }
    } catch (e: Exception) {
        // Exceptions thrown by the request follow the same delayed retry rule as a failed
        // response.
        android.util.Log.e("HomeActivity", "Error fetching settings: ${e.message}")
        if (attempt < maxAttempts) {
            kotlinx.coroutines.delay(1500L)
            withContext(Dispatchers.Main) {
                CoroutineScope(Dispatchers.IO).launch { fetchSettings(attempt + 1, maxAttempts) }
            }
        }
    }
}
