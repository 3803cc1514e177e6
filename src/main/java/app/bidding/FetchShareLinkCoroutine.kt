/*
 * Loads app settings from the API and, on a successful reply, stores the share link in the
 * activity's shareUrl on the main thread.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.BasePageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BasePageActivity.fetchShareLink() {
    try {
        val response = RetrofitClient.apiService.getSettings(emptyMap())
        withContext(Dispatchers.Main) {
            if (response.isSuccessful && response.body()?.success == true)
                // A null link is stored as an empty string.
                response.body()?.data?.let { shareUrl = it.shareLink ?: "" }
        }
    } catch (e: Exception) {}
}
