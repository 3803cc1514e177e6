/*
 * Calls the activity's notification-count fetch again, passing count + 1.
 */
package com.renverex.ui

internal class NotificationCountRetry(
    private val activity: HomeActivity,
    private val count: Int
) {
    fun retry() {
        activity.fetchNotificationCount(count + 1)
    }
}
