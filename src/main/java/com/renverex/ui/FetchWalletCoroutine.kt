/*
 * Looks up a wallet balance for a mobile number over the network and reports the outcome as toasts
 * on the main thread. fetchWalletCoroutine sends the request and sorts the reply into four cases:
 * success, a body without success, a non-success HTTP status, or a thrown exception. Each case
 * goes to one of the small helper functions above it. For the three failure cases, attempt is
 * compared with maxAttempts to choose between a delayed retrying message and a final message.
 * onResult runs only in the success and final-message helpers, so nothing calls it after a
 * retrying message.
 */
package com.renverex.ui

import android.app.Activity
import com.renverex.network.RetrofitClient
import com.renverex.network.WalletResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun showWallet(wallet: WalletResponse, activity: HomeActivity, onResult: () -> Unit) {
    // The balance is read through a null-safe call, so a missing data object appears in the text
    // as null.
    AppToast.success("Wallet: ₹${wallet.data?.balance}", activity)
    onResult()
}

suspend fun showInvalidRetry(activity: HomeActivity, onResult: () -> Unit, attempt: Int) {
    AppToast.error("Invalid. Retrying...", activity)
}

suspend fun showInvalid(onResult: () -> Unit) {
    AppToast.error("Wallet invalid. Use another number.", null as Activity?)
    onResult()
}

suspend fun showErrorStatus(onResult: () -> Unit) {
    AppToast.warning("Server error. Use another number.", null as Activity?)
    onResult()
}

suspend fun retryAfterError(activity: HomeActivity, onResult: () -> Unit, attempt: Int) {
    AppToast.error("Status error. Retrying...", activity)
}

suspend fun showException(onResult: () -> Unit) {
    AppToast.error("Error fetching wallet.", null as Activity?)
    onResult()
}

suspend fun retryAfterException(activity: HomeActivity, onResult: () -> Unit, attempt: Int) {
    AppToast.error("Error fetching wallet. Retrying...", activity)
}

suspend fun fetchWalletCoroutine(
    mobile: String,
    attempt: Int,
    maxAttempts: Int,
    activity: HomeActivity,
    onResult: () -> Unit
) {
    try {
        val request = mapOf("mobile" to mobile)
        // A failure thrown by this call is handled by the catch block below.
        val response = RetrofitClient.apiService.getWalletBalance(request)

        if (response.isSuccessful) {
            val wallet = response.body()

            // success must be exactly true, so a null body or a null flag takes the invalid
            // branch.
            if (wallet?.success == true) {
                // ✅ SUCCESS CASE
                withContext(Dispatchers.Main) {
                    showWallet(wallet, activity, onResult)
                }
            } else {
                // ❌ INVALID CASE
                if (attempt < maxAttempts) {
                    // With attempt 1 and maxAttempts 3, 1 < 3 holds, so this waits 1500 ms before
                    // showing the retrying message. At attempt 3 the final branch runs instead.
                    delay(1500)
                    withContext(Dispatchers.Main) {
                        showInvalidRetry(activity, onResult, attempt)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showInvalid(onResult)
                    }
                }
            }
        } else {
            // ❌ ERROR RETRY CASE
            if (attempt < maxAttempts) {
                delay(1500)
                withContext(Dispatchers.Main) {
                    retryAfterError(activity, onResult, attempt)
                }
            } else {
                withContext(Dispatchers.Main) {
                    showErrorStatus(onResult)
                }
            }
        }

    } catch (e: Exception) {
        // ❌ EXCEPTION CASE
        if (attempt < maxAttempts) {
            delay(1500)
            withContext(Dispatchers.Main) {
                retryAfterException(activity, onResult, attempt)
            }
        } else {
            withContext(Dispatchers.Main) {
                showException(onResult)
            }
        }
    }
}
