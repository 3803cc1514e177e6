package app.bidding

import android.app.Activity
import androidx.core.view.WindowCompat

/**
 * Applies the app's colour theme to a screen, after setContentView. The colours come from the
 * theme_* resources the layouts read; what is left for run time is the status bar drawn over the
 * dark header, whose icons must stay light.
 */
fun applyActivityTheme(activity: Activity) {
    WindowCompat.getInsetsController(activity.window, activity.window.decorView)?.isAppearanceLightStatusBars = false
}
