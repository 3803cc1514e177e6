package com.renverex.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.bidding.BaseActivity
import app.bidding.SplashAnimations
import app.bidding.SplashBooleanHandler
import app.bidding.SplashCallback
import app.prefs.SettingsManager
import app.prefs.UpdateDialogManager
import app.prefs.UserSessionStore
import app.prefs.checkForUpdate
import com.renverex.R
import kotlinx.coroutines.launch

/**
 * The launcher screen: shows the version with its dot animation, checks the app version and loads
 * the settings, then opens HomeActivity when a session is stored, else LoginActivity.
 */
class SplashActivity : BaseActivity() {

    lateinit var tvVersion: TextView
    lateinit var dotsContainer: View
    lateinit var dot1: View
    lateinit var dot2: View
    lateinit var dot3: View

    /** Set once the version check lets the user go on (no update, or "Later"). */
    @JvmField var readyToProceed = false
    private var settingsLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        tvVersion = findViewById(R.id.tvVersion)
        dotsContainer = findViewById(R.id.dotsContainer)
        dot1 = findViewById(R.id.dot1)
        dot2 = findViewById(R.id.dot2)
        dot3 = findViewById(R.id.dot3)
        tvVersion.text = getString(R.string.splash_version, packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0")
        tvVersion.post(SplashAnimations(this, 0))

        val updateDialogManager = UpdateDialogManager(this)
        updateDialogManager.laterAction = SplashCallback(this)
        lifecycleScope.launch { updateDialogManager.checkForUpdate(SplashBooleanHandler(this@SplashActivity)) }
        lifecycleScope.launch {
            // Failure leaves the stored (or default) settings in place; the start goes on either way.
            SettingsManager(this@SplashActivity).refreshSettings()
            settingsLoaded = true
            proceedIfReady()
        }
    }

    /** Opens the next screen once the version check and the settings load have both finished. */
    fun proceedIfReady() {
        if (!readyToProceed || !settingsLoaded || isFinishing) {
            return
        }
        val loggedIn = UserSessionStore(this).prefs.getBoolean("is_logged_in", false)
        startActivity(Intent(this, if (loggedIn) HomeActivity::class.java else LoginActivity::class.java))
        finish()
    }
}
