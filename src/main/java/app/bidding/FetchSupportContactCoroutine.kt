/*
 * Fetches the support contact from the API and stores its WhatsApp value on the login screen; any
 * exception is only logged.
 */
package app.bidding

import android.util.Log
import com.renverex.network.RetrofitClient
import com.renverex.ui.LoginActivity

class FetchSupportContactCoroutine(private val activity: LoginActivity) {
    
    suspend fun fetch() {
        try {
            val response = RetrofitClient.apiService.getContact(emptyMap())
            
            if (response.isSuccessful) {
                val body = response.body()
                val data = body?.data
                
                if (data != null) {
                    // A null whatsapp field becomes an empty string, while a failed response or
                    // missing data leaves the stored value unchanged.
                    activity.supportWhatsapp = data.whatsapp ?: ""
                }
            }
        } catch (e: Exception) {
            Log.e("Login", "Failed to fetch support contact: ${e.message}")
        }
    }
}
