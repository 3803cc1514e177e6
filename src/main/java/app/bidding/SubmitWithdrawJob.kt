/*
 * Checks a withdrawal request against stored settings and, if it passes, submits it and reports
 * the outcome in a result dialog. invoke refreshes settings and then checks the time window, the
 * minimum and the maximum, in that order. The first failing check shows its dialog and stops. Only
 * the submit call moves to the IO dispatcher; validation and every dialog run in the caller's
 * context. The Int amount is what gets validated, while the text amount is what is sent and
 * displayed.
 */
package app.bidding

import com.renverex.network.BasicResponse
import com.renverex.network.RetrofitClient
import com.renverex.ui.WithdrawFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.SettingsManager
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class SubmitWithdrawJob(
    private val activity: WithdrawFundsActivity,
    private val amountValue: Int,
    private val amountText: String,
    private val mobile: String,
    private val remark: String
) {
    suspend operator fun invoke() {

        activity.settingsManager.refreshSettings()
        // Withdrawals are only allowed between the configured open and close times; a failed check allows them
        val isWithdrawalHours = try {
            // Zero-padded HH:mm strings compare in time order. With the defaults, 09:00 passes and
            // 18:00 fails, because the open time is inclusive and the close time exclusive.
            val now = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Calendar.getInstance().time)
            now >= (activity.settingsManager.prefs.getString("withdraw_open_time", "09:00") ?: "09:00") &&
                now < (activity.settingsManager.prefs.getString("withdraw_close_time", "18:00") ?: "18:00")
        } catch (e: Exception) {
            true
        }
        val validation: SettingsManager.ValidationResult = run {
            if (!isWithdrawalHours) {
                return@run SettingsManager.ValidationResult(
                    activity.settingsManager.describeWithdrawHours(), false
                )
            }
            // Both bounds are inclusive, and the defaults apply when the keys are unset. So 499
            // fails here, 50001 fails the maximum check, and 500 and 50000 pass.
            if (amountValue < activity.settingsManager.prefs.getInt("min_withdraw", 500)) {
                return@run SettingsManager.ValidationResult(
                    "Minimum withdrawal is \u20b9${activity.settingsManager.prefs.getInt("min_withdraw", 500)}", false
                )
            }
            if (amountValue > activity.settingsManager.prefs.getInt("max_withdraw", 50000)) {
                return@run SettingsManager.ValidationResult(
                    "Maximum withdrawal is \u20b9${activity.settingsManager.prefs.getInt("max_withdraw", 50000)}", false
                )
            }
            SettingsManager.ValidationResult("Valid withdrawal amount", true)
        }

        if (!validation.isValid) {

            activity.showResultDialog(
                "Withdrawal Not Allowed", validation.message, amountText, false
            )
            return
        }

        try {
            val params = mapOf(
                "mobile" to mobile,
                "amount" to amountText,
                "method" to activity.withdrawMethod,
                "remark" to remark
            )

            val response = withContext(Dispatchers.IO) {
                // Exceptions thrown inside the IO block propagate to the catch below, which shows
                // the generic network dialog.
                SubmitWithdrawCall(params).invoke()
            }
            val body = response.body()

            // Success needs both a 2xx status and a body flag of true. Anything else shows the
            // server message, or the fallback, after cleanup.
            if (response.isSuccessful && body?.success == true) {
                val successMessage = body.message ?: "Withdraw request sent successfully."

                activity.showResultDialog("Request Submitted!", successMessage, amountText, true)
            } else {
                val errorMessage = body?.message ?: "Withdraw request failed"

                // Strip a trailing "[...]" tag from the server message
                val stripped = Pattern.compile("\\s*\\[.*?]\\s*$").matcher(errorMessage).replaceAll("")
                // For example, "Daily limit reached [E12]" becomes "Daily limit reached". The lazy
                // match can also span earlier brackets, so "A [x] b [y]" becomes "A".
                val cleanError = stripped.trim()

                activity.showResultDialog("Withdrawal Not Allowed", cleanError, amountText, false)
            }
        } catch (e: Exception) {

            activity.showResultDialog(
                "Network Error",
                "Unable to connect to server. Please check your internet and try again.",
                amountText,
                false
            )
        }
    }

    private class SubmitWithdrawCall(
        private val params: Map<String, Any>
    ) {
        /**
         * Returns the raw Retrofit response, and the caller interprets its status and body.
         */
        suspend operator fun invoke(): Response<BasicResponse> {

            val apiService = RetrofitClient.apiService
            return apiService.submitWithdraw(params)
        }
    }
}
