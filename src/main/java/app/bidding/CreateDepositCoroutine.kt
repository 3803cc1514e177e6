/*
 * Sends the deposit details as one parameter map to the deposit endpoint and reduces the reply to
 * a Boolean.
 */
package app.bidding

import com.renverex.network.RetrofitClient

// Creates a deposit record; true only if the server reports success
suspend fun createDeposit(mobile: String, amount: String, utr: String, status: String, txnId: String): Boolean {
    return try {
        val params = mutableMapOf<String, Any>("mobile" to mobile, "amount" to amount, "utr" to utr, "status" to status)
        if (txnId.isNotBlank()) params["txn_id"] = txnId
        val resp = RetrofitClient.apiService.createDeposit(params)
        resp.isSuccessful && resp.body()?.success == true
    } catch (e: Exception) {
        // Any exception, such as a network failure, yields false instead of propagating to the
        // caller.
        false
    }
}
