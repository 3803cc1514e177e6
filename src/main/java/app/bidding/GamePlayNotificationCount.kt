/*
 * Asks the API how many notifications are unread since the last seen id, then shows or hides the
 * activity's badge on the main thread.
 */
package app.bidding

import android.content.Context
import com.renverex.network.RetrofitClient
import com.renverex.ui.GamePlayActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GamePlayActivity.fetchNotificationCount() {
    try {
        val prefs = getSharedPreferences("laxmi777_prefs", Context.MODE_PRIVATE)
        // Missing stored ids are sent as "0".
        val response = RetrofitClient.apiService.getNotifications(mapOf(
            "user_id"       to prefs.getInt("user_id", 0).toString(),
            "last_seen_id"  to prefs.getInt("last_seen_notification_id", 0).toString()
        ))
        withContext(Dispatchers.Main) {
            // An unsuccessful reply leaves the badge as it was, and so does any exception.
            if (response.isSuccessful && response.body()?.success == true) {
                val newCount = response.body()?.data?.unreadCount ?: 0
                if (newCount > 0) {
                    notificationBadge.visibility = android.view.View.VISIBLE
                    // Counts above 99 are capped in the text, so 150 shows as "99+".
                    notificationBadge.text = if (newCount > 99) "99+" else newCount.toString()
                } else {
                    notificationBadge.visibility = android.view.View.GONE
                }
            }
        }
    } catch (e: Exception) {}
}
