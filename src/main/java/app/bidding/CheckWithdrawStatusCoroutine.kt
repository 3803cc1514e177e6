/*
 * Asks the server whether withdrawals are open and, on the main thread, stores the answer on the
 * activity and shows the server's message as a toast when they are closed. Network or parsing
 * errors are swallowed, so withdrawAvailable keeps its previous value.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.WithdrawFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks if withdrawals are available
 */
internal suspend fun checkWithdrawStatus(activity: WithdrawFundsActivity) {
    try {
        val api = RetrofitClient.apiService
        val response = api.getWithdrawStatus(emptyMap())
        
        withContext(Dispatchers.Main) {
            if (response.isSuccessful && response.body()?.success == true) {
                // A successful reply that carries no isAvailable value counts as available.
                activity.withdrawAvailable = response.body()?.data?.isAvailable ?: true
                
                if (!activity.withdrawAvailable) {
                    val msg = response.body()?.message ?: "Withdrawals not available today"
                    activity.showToast(msg)
                }
            }
        }
    } catch (e: Exception) {
        // Status check errors are ignored
    }
}
