/*
 * Handles the forgot-password step of the login screen by asking the server whether a mobile
 * number is registered. A registered number opens a WhatsApp chat with the activity's support
 * number, with the mobile and the user's name already written in. An unknown number switches the
 * `LoginActivity` into signup mode. Everything after the request runs on the main thread and
 * clears the loading state first. `ForgotPasswordJob` stores the mobile and activity and runs this
 * check when invoked.
 */
package app.bidding

import android.content.Intent
import android.net.Uri
import android.view.View
import com.renverex.network.RetrofitClient
import com.renverex.network.CheckMobileResponse
import com.renverex.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

/**
 * Handle Forgot Password - Opens WhatsApp with pre-filled message if number exists
 */
private suspend fun handleForgotPassword(mobile: String, activity: LoginActivity) {
    try {
        val response = RetrofitClient.apiService.checkMobile(mapOf("mobile" to mobile))
        
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            val checkResponse: CheckMobileResponse? = response.body()
            
            // A failed response, or one with a null body, goes to the "Check failed" message; only
            // a parsed body decides between WhatsApp and signup.
            if (response.isSuccessful && checkResponse != null) {
                // Missing data counts as not registered, so it leads to the signup switch rather
                // than to WhatsApp.
                val exists = checkResponse.data?.exists ?: false
                val userName = checkResponse.data?.name ?: ""
                
                if (exists) {
                    // Open WhatsApp with pre-filled message
                    try {
                        // Every non-digit is removed because the wa.me link takes only digits,
                        // e.g. "+91 98765-43210" becomes "919876543210".
                        val cleanNumber = activity.supportWhatsapp.replace("[^0-9]".toRegex(), "")
                        val message = """
Number: $mobile
Name: $userName
I forgot my password
            """.trimIndent()
                        
                        // The message is encoded so that its line breaks and spaces survive as a
                        // query parameter; `URLEncoder` writes spaces as "+".
                        val encodedMessage = URLEncoder.encode(message, "UTF-8")
                        val whatsappUrl = "https://wa.me/$cleanNumber?text=$encodedMessage"
                        
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl))
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        activity.showMessage("Could not open WhatsApp: ${e.message}")
                    }
                } else {
                    // Number not registered, switch to signup
                    activity.mode = LoginActivity.Mode.SIGNUP
                    // The signup switch hides the password fields, shows the signup fields,
                    // relabels the action button and puts focus on the name field.
                    activity.passwordSection.visibility = View.GONE
                    activity.signupSection.visibility = View.VISIBLE
                    activity.btnAction.text = "SIGN UP"
                    activity.etName.requestFocus()
                    activity.showMessage("Number not registered. Please sign up.")
                }
            } else {
                activity.showMessage("Check failed: ${response.message()}")
            }
        }
    } catch (e: Exception) {
        // Reached when `checkMobile` throws, and also by exceptions from the main-thread block
        // outside the inner WhatsApp try.
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            activity.showMessage("Network error: ${e.message}")
        }
    }
}

/** The job that the login screen's forgot-password link starts. */
class ForgotPasswordJob(private val mobile: String, private val activity: LoginActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = handleForgotPassword(mobile, activity)
}
