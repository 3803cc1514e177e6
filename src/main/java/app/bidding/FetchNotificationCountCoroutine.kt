/*
 * Reads the user id and last-seen notification id from private shared preferences, asks the
 * notifications endpoint how many are unread, and shows that count on the activity's badge. The
 * request runs on the caller's dispatcher, and only the view changes switch to the main thread. An
 * exception, an unsuccessful response or a body without success leaves the badge as it was.
 */
package app.bidding

import android.content.Context
import android.view.View
import com.renverex.network.RetrofitClient
import com.renverex.ui.BasePageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchNotificationCountCoroutine(
    private val activity: BasePageActivity
) {
    suspend fun execute() {
        try {
            val prefs = activity.getSharedPreferences("laxmi777_prefs", Context.MODE_PRIVATE)
            // Both this id and the user id default to 0 when nothing is stored, and both are sent
            // as strings.
            val lastSeenId = prefs.getInt("last_seen_notification_id", 0)
            val response = RetrofitClient.apiService.getNotifications(
                mapOf(
                    "user_id" to prefs.getInt("user_id", 0).toString(),
                    "last_seen_id" to lastSeenId.toString()
                )
            )
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        // Missing data or a missing count is treated as 0, which hides the badge.
                        val count = body.data?.unreadCount ?: 0
                        if (count > 0) {
                            activity.tvNotificationBadge.visibility = View.VISIBLE
                            // Counts above 99 are capped in the text, so 150 shows "99+" while 42
                            // shows "42".
                            activity.tvNotificationBadge.text = if (count > 99) "99+" else count.toString()
                        } else {
                            activity.tvNotificationBadge.visibility = View.GONE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are ignored; the badge keeps its current state.
        }
    }
}
