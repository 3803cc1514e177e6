/*
 * Registers a user through the API, then on the main thread clears the loading state and either
 * saves the session and opens HomeActivity, or shows an error message. If the request or the
 * main-thread block throws, the catch clears loading and shows a network error.
 * LoginSignupCoroutine wraps this call as a suspend function taking a CoroutineScope.
 */
package app.bidding

import android.content.Intent
import com.renverex.network.RetrofitClient
import com.renverex.ui.HomeActivity
import com.renverex.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun signupCoroutine(name: String, mobile: String, password: String, activity: LoginActivity) {
    try {
        val api = RetrofitClient.apiService
        // If no token is stored, an empty string is sent.
        val firebaseToken = activity.prefManager.prefs.getString("firebase_token", null) ?: "" // Get token if available
        
        val response = api.register(mapOf(
            "name" to name, 
            "mobile" to mobile, 
            "password" to password,
            "firebase_token" to firebaseToken
        ))

        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val data = body.data
                // An HTTP success is not enough on its own. The body must also report success and
                // carry data, otherwise the server's message or a fallback text is shown.
                if (body.success && data != null) {
                    activity.prefManager.saveUserSession(data.userId, data.name, data.mobile, data.balance)
                    // Ensure isLoggedIn is set
                    activity.prefManager.prefs.edit().putBoolean("is_logged_in", true).apply()

                    activity.showMessage("Signup successful")
                    // Finishing after starting HomeActivity removes the login screen from the back
                    // stack.
                    activity.startActivity(Intent(activity, HomeActivity::class.java))
                    activity.finish()
                } else {
                    activity.showMessage(body.message ?: "Signup failed")
                }
            } else {
                activity.showMessage("Server error: ${response.code()}")
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            activity.showMessage("Network error: ${e.message}")
        }
    }
}

/** The job that the login screen's main button starts in mode SIGNUP. */
class LoginSignupCoroutine(private val name: String, private val mobile: String, private val password: String, private val activity: LoginActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) = signupCoroutine(name, mobile, password, activity)
}
