/*
 * Loads the wallet balance for a mobile number into MotorActivity. walletBalance is set on the
 * calling dispatcher, and only the text view update runs on Main. A failed response or any
 * exception changes nothing.
 */
package app.bidding

internal suspend fun fetchMotorBalance(mobile: String, activity: com.renverex.ui.MotorActivity) {
    try {
        val apiService = com.renverex.network.RetrofitClient.apiService
        val response = apiService.getWalletBalance(mapOf("mobile" to mobile))

        if (response.isSuccessful && response.body()?.success == true) {
            val balanceData = response.body()?.data

            val rawString: String? = balanceData?.balance

            // Example: "2,000" becomes 2000.0, shown as ₹2000.00; null or unparsable text gives
            // 0.0.
            val balance = rawString?.replace(",", "")?.toDoubleOrNull() ?: 0.0

            activity.walletBalance = balance
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                activity.tvWalletBalance.text = "₹${String.format("%.2f", activity.walletBalance)}"
            }
        }
    } catch (e: Exception) {
    }
}
