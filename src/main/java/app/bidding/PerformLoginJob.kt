/*
 * Sends a login request and applies the result to the login screen. invoke builds the request from
 * the credentials plus any stored firebase_token and calls the API in the caller's context. It
 * then moves to the main dispatcher and runs one of two private handlers. Both handlers clear the
 * loading state before showing a message, so any outcome that reaches them ends the loading
 * indicator.
 */
package app.bidding

import android.content.Intent
import com.renverex.network.LoginRequest
import com.renverex.network.LoginResponse
import com.renverex.network.RetrofitClient
import com.renverex.ui.HomeActivity
import com.renverex.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class PerformLoginJob(
    private val username: String,
    private val password: String,
    private val activity: LoginActivity
) : suspend (CoroutineScope) -> Unit {
    /**
     * Implementing the suspend function type lets an instance be passed directly as a coroutine
     * builder block. The scope argument is ignored.
     */
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        try {

            val apiService = RetrofitClient.apiService

            // When no token was stored, the request carries null in its place.
            val loginRequest = LoginRequest(username, password, activity.prefManager.prefs.getString("firebase_token", null))

            val apiResponse = apiService.login(loginRequest)

            withContext(Dispatchers.Main) { LoginResultHandler(activity, apiResponse).invoke() }

        } catch (e: Exception) {

            withContext(Dispatchers.Main) { LoginErrorHandler(activity, e).invoke() }
        }
    }

    private class LoginResultHandler(
        private val activity: LoginActivity,
        private val response: Response<LoginResponse>
    ) {
        operator fun invoke() {
            activity.setLoading(false)

            val loginResponse = response.body()
            // A 2xx response with an empty body also lands in the outer else branch and shows, for
            // example, "Server error: 200".
            if (response.isSuccessful && loginResponse != null) {
                // A successful HTTP response can still be a rejected login. A false success flag
                // or missing data shows the server message, or "Login failed".
                if (loginResponse.success && loginResponse.data != null) {
                    val userData = loginResponse.data

                    activity.prefManager.saveUserSession(
                        userData.userId,
                        userData.name,
                        userData.mobile,
                        userData.balance
                    )

                    activity.showMessage(loginResponse.message ?: "Login successful!")

                    // The session is saved before navigating. Finishing removes the login screen,
                    // so pressing back from home does not return to it.
                    activity.startActivity(Intent(activity, HomeActivity::class.java))
                    activity.finish()
                } else {
                    activity.showMessage(loginResponse.message ?: "Login failed")
                }
            } else {
                activity.showMessage("Server error: ${response.code()}")
            }
        }
    }

    private class LoginErrorHandler(
        private val activity: LoginActivity,
        private val error: Exception
    ) {
        operator fun invoke() {
            activity.setLoading(false)
            activity.showMessage("Network error: ${error.message}")
        }
    }
}
