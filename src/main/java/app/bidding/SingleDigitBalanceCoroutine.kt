/*
 * Loads the wallet balance for a mobile number into SingleDigitActivity, storing the parsed Double
 * and showing it with two decimals on Main. A failed response or any exception leaves both
 * untouched.
 */
package app.bidding

import java.util.Locale

suspend fun fetchSingleDigitBalance(mobile: String, activity: com.renverex.ui.SingleDigitActivity) {
    try {
        val apiService = com.renverex.network.RetrofitClient.apiService
        val response = apiService.getWalletBalance(mapOf("mobile" to mobile))

        if (response.isSuccessful && response.body()?.success == true) {
            val balanceData = response.body()?.data

            val rawString: String? = balanceData?.balance

            // Example: "10,500.75" becomes 10500.75; null or unparsable text gives 0.0.
            val balance = rawString?.replace(",", "")?.toDoubleOrNull() ?: 0.0

            activity.walletBalance = balance
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                // The device's default locale decides the decimal separator in the shown text.
                activity.tvWalletBalance.text = "₹${String.format(Locale.getDefault(), "%.2f", activity.walletBalance)}"
            }
        }
    } catch (e: Exception) {
    }
}
