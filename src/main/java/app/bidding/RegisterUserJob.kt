/*
 * Sends a signup request, then on the main thread ends the loading state and routes the user. A
 * successful response with data saves the session and opens the home screen. A rejection whose
 * message contains "already" opens the login screen. Other failures only show a message.
 * RegisterUserJob holds the form values and runs registerUser when invoked with a scope. The
 * activity's preferences, messages and navigation are all used after the network call returns.
 */
package app.bidding

import android.content.Intent
import com.renverex.network.RetrofitClient
import com.renverex.ui.HomeActivity
import com.renverex.ui.LoginActivity
import com.renverex.ui.SignupActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun registerUser(
    name: String,
    mobile: String,
    password: String,
    firebaseToken: String?,
    activity: SignupActivity
) {
    try {
        val response = RetrofitClient.apiService.register(
            mapOf(
                "name" to name,
                "mobile" to mobile,
                "password" to password,
                "firebase_token" to (firebaseToken ?: "")
            )
        )

        // Loading is cleared before any branch, so every response outcome ends it, and the catch
        // path clears it too.
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.success && body.data != null) {
                    val userName = body.data.name
                    val userMobile = body.data.mobile
                    
                    activity.prefManager.saveUserSession(
                        body.data.userId, 
                        userName, 
                        userMobile, 
                        body.data.balance
                    )
                    // Ensure actual login state is true
                    activity.prefManager.prefs.edit().putBoolean("is_logged_in", true).apply()
                    
                    activity.showMessage("Signup successful")
                    activity.startActivity(Intent(activity, HomeActivity::class.java))
                    activity.finish()
                } else {
                    activity.showMessage(body.message ?: "Signup failed")
                    // A message mentioning "already" sends the user to login
                    val msg = body.message ?: ""
                    if (msg.contains("already", ignoreCase = true)) {
                        activity.startActivity(Intent(activity, LoginActivity::class.java))
                        activity.finish()
                    }
                }
            } else {
                // An HTTP failure or empty body shows only the status code and keeps the user on
                // this screen.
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

/** The job that the signup screen's button starts. */
class RegisterUserJob(private val name: String, private val mobile: String, private val password: String, private val firebaseToken: String?, private val activity: SignupActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = registerUser(name, mobile, password, firebaseToken, activity)
}
