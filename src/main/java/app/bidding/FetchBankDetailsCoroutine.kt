/*
 * Loads the bank details stored for a mobile number and copies them into the inputs of a
 * `BankDetailsActivity`. The request runs in the caller's context, then handling moves to the main
 * thread because it touches views. The loading state is cleared on every outcome, including an
 * exception. `FetchBankDetailsCoroutine` holds the mobile and activity, so it can be passed
 * anywhere a `suspend (CoroutineScope) -> Unit` is accepted.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.BankDetailsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetch bank details from server
 */
private suspend fun fetchBankDetails(mobile: String, activity: BankDetailsActivity) {
    try {
        val response = RetrofitClient.apiService.getBankDetails(
            mapOf(
                "mobile" to mobile,
                "action" to "get"
            )
        )
        
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            // The form is filled only when the HTTP call succeeds and the body's success flag is
            // true; any other result leaves the inputs unchanged and shows nothing.
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data != null) {
                    // A null field becomes an empty string, so a missing value clears that input
                    // instead of keeping earlier text.
                    activity.accountHolderInput.setText(data.accountHolder ?: "")
                    activity.accountNumberInput.setText(data.accountNumber ?: "")
                    activity.ifscInput.setText(data.ifsc ?: "")
                    activity.bankNameInput.setText(data.bankName ?: "")
                    activity.branchInput.setText(data.branch ?: "")
                }
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
        }
    }
}

class FetchBankDetailsCoroutine(
    private val mobile: String,
    private val activity: BankDetailsActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchBankDetails(mobile, activity)
}
