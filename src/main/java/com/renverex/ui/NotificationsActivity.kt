/*
 * Shows the user's notifications inside the container supplied by BasePageActivity, loading them
 * on create and on every refresh request. fetchNotifications reads the user id and the last seen
 * id from session prefs on the IO dispatcher, calls getNotifications, then switches to the main
 * thread to hide the spinner and show either the list or the empty view. When the server reports a
 * higher max id, that id is stored and a fresh notification count is requested. The inner adapter
 * turns each NotificationItem into a row with title, message, time and an unread dot.
 */
package com.renverex.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.FetchNotificationCountCoroutine
import app.prefs.UserSessionStore
import com.renverex.R
import com.renverex.network.NotificationItem
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationsActivity : BasePageActivity() {

    override val titleText: String = "Notifications"
    override val subtitle: String = "Stay updated"
    override val checkedNavId: Int = R.id.nav_notification
    override val bottomItemId: Int = R.id.bottom_home

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: View
    private lateinit var adapter: NotificationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val container = contentContainer
        if (container != null) {
            // Whatever the base page placed in the container is cleared first, so this layout is
            // the only content; it is inflated with attachToRoot false so that addView attaches it
            // exactly once.
            container.removeAllViews()
            val inflated = LayoutInflater.from(this).inflate(R.layout.activity_notifications, container, false)
            container.addView(inflated)

            recyclerView = inflated.findViewById(R.id.rvNotifications)
            progressBar = inflated.findViewById(R.id.progressBar)
            emptyView = inflated.findViewById(R.id.emptyView)

            adapter = NotificationAdapter()
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
        }

        // First load; onRefreshRequested triggers the same load again later.
        fetchNotifications()
    }

    /**
     * The base refresh handling runs first, then the list is reloaded with the spinner shown
     * again.
     */
    override fun onRefreshRequested() {
        super.onRefreshRequested()
        fetchNotifications()
    }

    private fun fetchNotifications() {
        // Until the request settles, only the spinner is visible; both the success path and the
        // catch path below hide it again.
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.GONE

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Prefs are read on the IO dispatcher; 0 is the value used when no user id or last
                // seen id has been stored.
                val store = UserSessionStore(this@NotificationsActivity)
                val prefs = store.prefs
                val userId = prefs.getInt("user_id", 0)

                // Last seen notification ID, sent along with the request
                val lastSeenId = prefs.getInt("last_seen_notification_id", 0)

                val api = RetrofitClient.apiService
                // Both ids go to the API as strings in a single map.
                val response = api.getNotifications(
                    mapOf(
                        "user_id" to userId.toString(),
                        "last_seen_id" to lastSeenId.toString()
                    )
                )

                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    // Both the HTTP status and the body's success flag must pass; a null body or a
                    // false flag goes to the else branch, where the list stays hidden from the
                    // step above.
                    if (response.isSuccessful && response.body()?.success == true) {
                        // Missing data or a missing list is treated as an empty list.
                        val notifications = response.body()?.data?.notifications ?: emptyList()
                        
                        // Update last seen ID if the server returned a higher one
                        val maxId = response.body()?.data?.maxId ?: 0
                        // The stored id only moves forward: stored 12 and server max 15 stores 15,
                        // while a max of 10 or a missing one (0) leaves 12.
                        if (maxId > lastSeenId) {
                            store.prefs.edit().putInt("last_seen_notification_id", maxId).apply()
                            // The count asked for on resume predates this; ask again so the badge clears.
                            lifecycleScope.launch(Dispatchers.IO) { FetchNotificationCountCoroutine(this@NotificationsActivity).execute() }
                        }

                        if (notifications.isNotEmpty()) {
                            // The whole list is replaced and every row rebound.
                            adapter.items = notifications
                            adapter.notifyDataSetChanged()
                            recyclerView.visibility = View.VISIBLE
                            emptyView.visibility = View.GONE
                        } else {
                            recyclerView.visibility = View.GONE
                            emptyView.visibility = View.VISIBLE
                        }
                    } else {
                        emptyView.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // Any exception from reading prefs, the call or the result handling ends with the
                // empty view and a toast.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                    showToast("Failed to load notifications")
                }
            }
        }
    }

    private inner class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

        /**
         * Replaced as a whole by fetchNotifications before notifyDataSetChanged; getItemCount
         * reports its size.
         */
        var items: List<NotificationItem> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            return NotificationViewHolder(view)
        }

        override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
            val item = items[position]
            // Null fields fall back to "Notification" for the title and blank text for the message
            // and time.
            holder.titleView.text = item.title ?: "Notification"
            holder.messageView.text = item.message ?: ""
            holder.timeView.text = item.createdAt ?: ""
            
            // Unread indicator is hidden only for items marked as read
            holder.unreadIndicator.visibility = if (item.isRead == true) View.GONE else View.VISIBLE
        }

        override fun getItemCount(): Int = items.size

        /**
         * The row's views are looked up once per inflated row, so rebinding a recycled row needs
         * no further findViewById.
         */
        inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.tvTitle)
            val messageView: TextView = view.findViewById(R.id.tvMessage)
            val timeView: TextView = view.findViewById(R.id.tvTime)
            val unreadIndicator: View = view.findViewById(R.id.unreadIndicator)
        }
    }
}
