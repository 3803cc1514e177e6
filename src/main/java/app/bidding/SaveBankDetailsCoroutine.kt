/*
 * Sends the bank details entered in a `BankDetailsActivity` to the server and reacts to the answer
 * on the main thread. On success it shows a toast and closes the screen. On failure or an
 * exception it stays open with an error toast. On every outcome it clears the loading state and
 * enables the save button again. `SaveBankDetailsCoroutine` holds the values and the activity, and
 * runs the save when invoked.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.BankDetailsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Save bank details to server
 */
private suspend fun saveBankDetails(
    mobile: String,
    accountHolder: String,
    accountNumber: String,
    ifsc: String,
    bankName: String,
    branch: String,
    activity: BankDetailsActivity
) {
    try {
        // The phonepe, gpay and paytm keys are always sent as empty strings, whatever the user
        // entered.
        val response = RetrofitClient.apiService.saveBankDetails(
            mapOf(
                "mobile" to mobile,
                "account_holder" to accountHolder,
                "account_number" to accountNumber,
                "ifsc" to ifsc,
                "bank_name" to bankName,
                "branch" to branch,
                "phonepe" to "",
                "gpay" to "",
                "paytm" to ""
            )
        )
        
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            // Enabling the button on every path lets the user send again after a failure.
            activity.saveButton.isEnabled = true
            
            if (response.isSuccessful && response.body()?.success == true) {
                activity.showToast("Bank details saved successfully")
                // The activity is closed only when the HTTP call succeeds and the body's success
                // flag is true.
                activity.finish()
            } else {
                // The server's own message is shown if there is one; a missing body or message
                // falls back to the fixed text.
                activity.showToast(response.body()?.message ?: "Failed to save bank details")
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            activity.saveButton.isEnabled = true
            activity.showToast("Network error: ${e.message}")
        }
    }
}

class SaveBankDetailsCoroutine(
    private val mobile: String,
    private val accountHolder: String,
    private val accountNumber: String,
    private val ifsc: String,
    private val bankName: String,
    private val branch: String,
    private val activity: BankDetailsActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        saveBankDetails(mobile, accountHolder, accountNumber, ifsc, bankName, branch, activity)
}
