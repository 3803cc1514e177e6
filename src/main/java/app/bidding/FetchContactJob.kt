/*
 * Loads contact details and, on the main thread, copies the returned whatsapp value into the
 * activity's phone number.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchContactJob(activity: AddFundsActivity) {
        try {
            val response = RetrofitClient.apiService.getContact(emptyMap())
            withContext(Dispatchers.Main) {
                if (response.isSuccessful && response.body()?.success == true) {
                    // A null whatsapp sets the number to an empty string; a null data leaves it
                    // unchanged.
                    response.body()?.data?.let { data ->
                        activity.phoneNumber = data.whatsapp ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are ignored; the current phone number is kept
        }
    }
