/*
 * Both retry helpers call activity.fetchSettings(attempt + 1) on the main thread without delay;
 * applyShareLink stores the settings' share link on the activity, or an empty string when null.
 */
package com.renverex.ui

import com.renverex.network.SettingsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingsFetch(private val activity: HomeActivity) {
    suspend fun retryFirst(attempt: Int) {
        withContext(Dispatchers.Main) { activity.fetchSettings(attempt + 1) }
    }

    fun applyShareLink(data: SettingsData) { activity.shareLink = data.shareLink ?: "" }    suspend fun retrySecond(attempt: Int) {
        withContext(Dispatchers.Main) { activity.fetchSettings(attempt + 1) }
    }
}
