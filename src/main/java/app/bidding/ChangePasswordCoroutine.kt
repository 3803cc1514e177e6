/*
 * Requests a password change for the stored user and reports the result on ChangePasswordActivity.
 * ChangePasswordCoroutine wraps changePassword as a suspend function taking a CoroutineScope and
 * ignores that scope. The request runs on the caller's dispatcher, and all view updates then
 * switch to Main. On every outcome the progress bar is hidden and the button re-enabled. On
 * success the three inputs are cleared and the screen finishes 1.5 seconds later.
 */
package app.bidding

import kotlinx.coroutines.CoroutineScope

class ChangePasswordCoroutine(
    private val activity: com.renverex.ui.ChangePasswordActivity,
    private val currentPassword: String,
    private val newPassword: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = changePassword(activity, currentPassword, newPassword)
}

internal suspend fun changePassword(activity: com.renverex.ui.ChangePasswordActivity, currentPassword: String, newPassword: String) {
    try {
        val pref = activity.getSharedPreferences("laxmi777_prefs", android.content.Context.MODE_PRIVATE)
        val apiService = com.renverex.network.RetrofitClient.apiService

        // Get user_id from SharedPreferences (Int -> String conversion)
        val userId = pref.getInt("user_id", 0).toString()

        val params = mapOf(
            "user_id" to userId,
            "current_password" to currentPassword,
            "new_password" to newPassword
        )

        val response = apiService.changePassword(params)

        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            activity.progressBar.visibility = android.view.View.GONE
            activity.changeButton.isEnabled = true

            // Success needs both an HTTP 2xx status and success == true in the body; a null body
            // counts as failure.
            if (response.isSuccessful && response.body()?.success == true) {
                activity.showToast("Password changed successfully!")
                activity.currentPasswordInput.text.clear()
                activity.newPasswordInput.text.clear()
                activity.confirmPasswordInput.text.clear()

                // Close the screen after a short delay
                activity.changeButton.postDelayed({
                    activity.finish()
                }, 1500)
            } else {
                // The server's message is shown when present, otherwise a generic one.
                activity.showToast(response.body()?.message ?: "Failed to change password")
            }
        }

    } catch (e: Exception) {
        // Any exception from the request or parsing ends here and restores the same UI state as
        // the response path.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            activity.progressBar.visibility = android.view.View.GONE
            activity.changeButton.isEnabled = true
            activity.showToast("Network error. Please try again.")
        }
    }
}
