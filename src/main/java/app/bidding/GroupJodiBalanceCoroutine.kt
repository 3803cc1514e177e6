/*
 * Loads the wallet balance for a mobile number into GroupJodiActivity, both as the Double
 * walletBalance and as two-decimal text. A failed response or any exception leaves both unchanged.
 */
package app.bidding

suspend fun fetchGroupJodiBalance(mobile: String, activity: com.renverex.ui.GroupJodiActivity) {
    try {
        val apiService = com.renverex.network.RetrofitClient.apiService
        val response = apiService.getWalletBalance(mapOf("mobile" to mobile))

        if (response.isSuccessful && response.body()?.success == true) {
            val balanceData = response.body()?.data
            val balanceString = balanceData?.balance
            // Commas are stripped first, so "1,250.5" becomes 1250.5 and shows as ₹1250.50; null
            // or unparsable text gives 0.0.
            val balance = balanceString?.replace(",", "")?.toDoubleOrNull() ?: 0.0

            activity.walletBalance = balance

            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                activity.tvWalletBalance.text = "₹${String.format("%.2f", activity.walletBalance)}"
            }
        }
    } catch (e: Exception) {
    }
}
