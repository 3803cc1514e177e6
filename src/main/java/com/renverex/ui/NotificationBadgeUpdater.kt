/*
 * Shows the activity's notification badge with the given count, showing "99+" above 99 (150 shows
 * "99+") and hiding it at zero or below.
 */
package com.renverex.ui

import android.view.View

internal class NotificationBadgeUpdater(
    private val activity: HomeActivity,
    private val count: Int
) {
    fun update() {
        if (count > 0) {
            activity.tvNotificationBadge.visibility = View.VISIBLE
            activity.tvNotificationBadge.text = if (count > 99) "99+" else count.toString()
        } else {
            activity.tvNotificationBadge.visibility = View.GONE
        }
    }
}
