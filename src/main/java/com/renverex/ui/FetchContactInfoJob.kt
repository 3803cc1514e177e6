/*
 * Loads contact details from the API and, when the body reports success, stores the whatsapp and
 * telegram values on the main thread. Any other result or exception waits 1500 ms and calls
 * scheduleContactFetch with attempt + 1, only while attempt is below maxRetries, so attempt 3 with
 * maxRetries 3 stops without retrying.
 */
package com.renverex.ui

import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun HomeActivity.fetchContactInfo(attempt: Int, maxRetries: Int) {
    try {
        val response = RetrofitClient.apiService.getContact(emptyMap())
        if (response.isSuccessful && response.body()?.success == true) {
            withContext(Dispatchers.Main) {
                val data = response.body()?.data
                if (data != null) {
                    // A missing field is stored as an empty string rather than null.
                    whatsapp = data.whatsapp ?: ""
                    telegramLink = data.telegram ?: ""
                }
            }
            return
        }
        if (attempt < maxRetries) {
            delay(1500)
            withContext(Dispatchers.Main) { scheduleContactFetch(attempt + 1) }
        }
    } catch (e: Exception) {
        if (attempt < maxRetries) {
            delay(1500)
            withContext(Dispatchers.Main) { scheduleContactFetch(attempt + 1) }
        }
    }
}
