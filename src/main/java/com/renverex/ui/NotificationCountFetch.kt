/*
 * Reads the stored user id and last seen notification id, sends both to the notifications API, and
 * on a successful reply shows the unread count through NotificationBadgeUpdater on the main
 * thread. On a failed reply or an exception, while attempt is below maxAttempts, it waits 1.5
 * seconds and calls activity.fetchNotificationCount with attempt + 1 instead of looping here.
 */
package com.renverex.ui

import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class NotificationCountFetch(
        private val activity: HomeActivity,
        private val attempt: Int,
        private val maxAttempts: Int
) {
    suspend fun run() {
        try {
            // A missing preference falls back to 0, which is still sent as "0".
            val userId = activity.prefManager.prefs
                .getInt("user_id", 0)
            val lastSeenId = activity.prefManager.prefs
                .getInt("last_seen_notification_id", 0)

            val params = mapOf(
                "user_id" to userId.toString(),
                "last_seen_id" to lastSeenId.toString()
            )

            val response = RetrofitClient.apiService.getNotifications(params)
            val body = response.body()

            // A 2xx reply with a null body or success false counts as a failure and falls through
            // to the retry.
            if (response.isSuccessful &&
                body != null &&
                body.success
            ) {

                val unread =
                    body.data?.unreadCount ?: 0

                withContext(Dispatchers.Main) { NotificationBadgeUpdater(activity, unread).update() }

                // Returning here skips the retry block below.
                return
            }

            // Retry after a short delay while attempts remain
            if (attempt < maxAttempts) {
                delay(1500)
                withContext(Dispatchers.Main) { activity.fetchNotificationCount(attempt + 1) }
            }

        } catch (e: Exception) {
            if (attempt < maxAttempts) {
                delay(1500)
                withContext(Dispatchers.Main) { activity.fetchNotificationCount(attempt + 1) }
            }
        }
    }
}
