/*
 * Sends the edited name, plus the email when one is given, to the profile update endpoint.
 * Afterwards it restores the save button and reports the outcome in a toast. Because the class
 * implements suspend (CoroutineScope) -> Unit, an instance can be passed as a coroutine block;
 * invoke ignores the scope and runs execute.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.ProfileActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveProfileCoroutine(
    private val mobileNumber: String,
    private val userName: String,
    private val email: String,
    private val activity: ProfileActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = execute()

    suspend fun execute() {
        try {
            val params = mutableMapOf<String, Any>("mobile" to mobileNumber, "name" to userName)
            // An empty email is left out, so the server then receives only mobile and name.
            if (email.isNotEmpty()) params["email"] = email

            val response = RetrofitClient.apiService.updateProfile(params)

            withContext(Dispatchers.Main) {
                // The button is restored before the result is checked. Together with the catch
                // block, this restores it on success, on failure and on exception.
                activity.btnSaveProfile.isEnabled = true
                activity.btnSaveProfile.text = "Save Changes"

                val body = response.body()
                if (response.isSuccessful && body != null && body.success) {
                    activity.showToast("Profile updated successfully")
                    // On success the stored user_name is updated with apply, so the saved name
                    // matches the header set just below.
                    activity.prefManager.prefs.edit().putString("user_name", userName).apply()
                    activity.tvProfileInitial.text = userName.firstOrNull()?.uppercase() ?: "U"
                    activity.tvProfileName.text = userName
                } else {
                    // The server's message is shown when there is one; otherwise, or when the body
                    // is null, generic text is shown.
                    val msg = body?.message ?: "Failed to update profile"
                    activity.showToast(msg)
                }
            }
        } catch (e: Exception) {
            // Exceptions from the request or from the main-thread block land here, and the UI is
            // restored on the main thread.
            withContext(Dispatchers.Main) {
                activity.btnSaveProfile.isEnabled = true
                activity.btnSaveProfile.text = "Save Changes"
                activity.showToast("Network error. Please try again.")
            }
        }
    }
}
