/*
 * Asks the server whether a mobile number is registered and switches the login screen to a
 * password login or a sign-up form based on the reply. All screen updates run on the main
 * dispatcher, including clearing the loading state on success, failure and exception.
 * CheckMobileCoroutine wraps the check as a suspend function that takes a CoroutineScope, so it
 * can be passed wherever such a block is expected.
 */
package app.bidding

import android.view.View
import com.renverex.network.RetrofitClient
import com.renverex.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun LoginActivity.checkMobileCoroutine(mobile: String) {
        // Exceptions from the request or from handling the reply land in the catch below, which
        // also clears the loading state.
        try {
            val apiService = RetrofitClient.apiService
            val response = apiService.checkMobile(mapOf("mobile" to mobile))
            withContext(Dispatchers.Main) {
                setLoading(false)
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!.data
                    // A missing data object counts as not existing and leads to sign-up. A missing
                    // status defaults to "Inactive".
                    val exists = data?.exists == true
                    val status = data?.status ?: "Inactive"
                    when {
                        // Branch order matters. An existing account whose status is anything but
                        // "Active" (case ignored), such as "Blocked" or null, falls through to the
                        // inactive message.
                        exists && status.equals("Active", ignoreCase = true) -> {
                            mode = LoginActivity.Mode.LOGIN
                            passwordSection.visibility = View.VISIBLE
                            signupSection.visibility = View.GONE
                            btnAction.text = "LOGIN"
                            etPassword.requestFocus()
                        }
                        !exists -> {
                            mode = LoginActivity.Mode.SIGNUP
                            passwordSection.visibility = View.GONE
                            signupSection.visibility = View.VISIBLE
                            btnAction.text = "SIGN UP"
                            etName.requestFocus()
                        }
                        else -> showMessage("Account inactive. Contact support.")
                    }
                } else {
                    // Reached for a non-2xx reply or an empty body.
                    showMessage("Check failed: ${response.message()}")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                setLoading(false)
                showMessage("Network error: ${e.message}")
            }
        }
    }

/** The job that the login screen's main button starts in mode CHECK. */
class CheckMobileCoroutine(private val mobile: String, private val activity: LoginActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) = activity.checkMobileCoroutine(mobile)
}
