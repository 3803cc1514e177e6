/*
 * Loads a profile by mobile number and fills the profile screen's text views and edit fields with
 * it. The request runs on the caller's dispatcher, and the response is read and applied on the
 * main thread. The screen changes only when the response is successful, its body reports success
 * and the body carries data.
 */
package app.bidding

import com.renverex.network.RetrofitClient
import com.renverex.ui.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchProfileCoroutine(
    private val mobileNumber: String,
    private val activity: ProfileActivity
) {
    suspend fun execute() {
        try {
            val response = RetrofitClient.apiService.getProfile(
                mapOf("mobile" to mobileNumber)
            )

            withContext(Dispatchers.Main) {
                val body = response.body()

                if (response.isSuccessful && body != null && body.success) {
                    val userData = body.data
                    if (userData != null) {
                        // The name falls back first to the name kept by prefManager, then to
                        // "User"; the other fields fall back to fixed text.
                        val name = userData.name ?: activity.prefManager.getUserName() ?: "User"
                        val email = userData.email ?: ""
                        val joinedDate = userData.joinedDate ?: "--"
                        val status = userData.status ?: "Active"

                        // The first character is uppercased, so "abc" shows "A"; an empty name
                        // shows "U".
                        activity.tvProfileInitial.text = name.firstOrNull()?.uppercase() ?: "U"
                        activity.tvProfileName.text = name
                        activity.etProfileName.setText(name)
                        activity.etProfileEmail.setText(email)
                        activity.tvJoinedDate.text = joinedDate
                        activity.tvAccountStatus.text = status
                        // The status is matched case-insensitively, so "Blocked" and "INACTIVE"
                        // get the same color, and any unknown status gets a third color.
                        val statusColor = when (status.lowercase()) {
                            "active" -> 0xFF3B82F6.toInt()
                            "blocked", "inactive" -> 0xFFEF4444.toInt()
                            else -> 0xFF6B7280.toInt()
                        }
                        activity.tvAccountStatus.setTextColor(statusColor)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are ignored; the screen keeps its current values.
        }
    }
}
