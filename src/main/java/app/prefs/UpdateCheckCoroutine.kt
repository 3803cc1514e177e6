/*
 * Asks the server whether a newer build exists by sending the installed version code and name. On
 * a positive answer it shows the update dialog and reports the result to an optional callback. The
 * network call runs in the caller's coroutine context, while the dialog and callback are switched
 * to the main dispatcher. Every failure path reports (false, false).
 */
package app.prefs

import android.content.pm.PackageManager
import com.renverex.network.AppVersionResponse
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

suspend fun UpdateDialogManager.checkForUpdate(callback: ((hasUpdate: Boolean, forceUpdate: Boolean) -> Unit)? = null) {
    try {
        val packageInfo = try {
            activity.packageManager.getPackageInfo(activity.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

        // Missing package info gives code 1; on API 28 and later, longVersionCode is narrowed to
        // Int, which drops its upper 32 bits.
        val currentVersionCode = packageInfo?.let { info ->
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                info.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                info.versionCode
            }
        } ?: 1

        // Package info is fetched again here; a null name or a missing package falls back to
        // "1.0.0".
        val currentVersionName = try {
            activity.packageManager.getPackageInfo(activity.packageName, 0)?.versionName ?: "1.0.0"
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0.0"
        }

        // Get apiService and make API call
        val apiService = RetrofitClient.apiService
        val response: Response<AppVersionResponse> = apiService.checkAppVersion(
            currentVersionCode,
            currentVersionName
        )
        
        withContext(Dispatchers.Main) {
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data?.updateAvailable == true) {
                    showUpdateDialog(data)
                    // forceUpdate is passed through from the server response after the dialog has
                    // been requested.
                    callback?.invoke(true, data.forceUpdate)
                } else {
                    callback?.invoke(false, false)
                }
            } else {
                callback?.invoke(false, false)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Errors from the lookup, the call or the response still reach the callback, on the main
        // thread.
        withContext(Dispatchers.Main) {
            callback?.invoke(false, false)
        }
    }
}
