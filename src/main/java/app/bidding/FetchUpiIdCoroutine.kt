/*
 * Loads the payee UPI ID from the contact endpoint and stores it on the activity on the main
 * thread. Failures are only logged.
 */
package app.bidding

import android.util.Log
import com.renverex.network.RetrofitClient
import com.renverex.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches UPI ID from server
 */
internal suspend fun fetchUpiIdCoroutine(activity: AddFundsActivity) {
    try {
        val api = RetrofitClient.apiService
        val response = api.getContact(emptyMap())
        
        // An unsuccessful response or missing data leaves payeeUpiId untouched.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful && response.body()?.success == true) {
                response.body()?.data?.let { data ->
                    val upiId = data.upiId?.takeIf { it.isNotBlank() }
                        ?: data.manualUpi?.takeIf { it.isNotBlank() }
                        ?: ""
                    activity.payeeUpiId = upiId
                    Log.d("AddFunds", "UPI ID loaded: ${activity.payeeUpiId}")
                }
            }
        }
    } catch (e: Exception) {
        Log.e("AddFunds", "Failed to fetch UPI: ${e.message}")
    }
}
