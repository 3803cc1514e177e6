/*
 * Sends the mobile number with action "get" and inspects the result on the main thread. Only a
 * successful response with a non-empty account number overwrites bankDetails. Every other outcome,
 * including exceptions, leaves the field as it was.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.WithdrawFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the user's saved bank details from the backend
 * and stores a one-line summary in WithdrawFundsActivity's bankDetails field.
 */
internal suspend fun fetchWithdrawBankDetails(mobile: String, activity: WithdrawFundsActivity) {
    try {
        val response = RetrofitClient.apiService.getBankDetails(
            mapOf("mobile" to mobile, "action" to "get")
        )
        // Both the success check and the field write happen inside Main, so bankDetails is only
        // assigned on the UI thread.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                val acc = data?.accountNumber ?: ""
                val ifsc = data?.ifsc ?: ""
                val holder = data?.accountHolder ?: ""
                val bank = data?.bankName ?: ""

                // Missing holder, bank or IFSC values become empty segments. For example, only
                // account 123 gives " |  | A/C: 123 | IFSC: ".
                if (acc.isNotEmpty()) {
                    activity.bankDetails = buildString {
                        append(holder).append(" | ").append(bank).append(" | A/C: ").append(acc)
                        append(" | IFSC: ").append(ifsc)
                    }
                }
            }
        }
    } catch (e: Exception) {
    }
}
