/*
 * Lets the user toggle panas from the single, double and triple lists in a grid and place each at
 * one points value in a session chosen from the launch extras and the clock. selectedPannas is
 * shared with PanaToggleAdapter, which calls updateSummary after each change so the total is
 * redrawn against walletBalance. submit picks the session's time and label, lets panaBidsReady
 * decide, and only then launches GroupPanaSubmitCoroutine.
 */
package com.renverex.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.BaseActivity
import app.bidding.fetchGroupPanaBalance
import app.bidding.GroupPanaSubmitCoroutine
import app.bidding.applyActivityTheme
import app.prefs.SettingsManager
import app.prefs.UserSessionStore
import com.renverex.R
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Locale

/** Group Pana: pick panas of every kind, one points value for each. */
class GroupPanaActivity : BaseActivity() {
    @JvmField var gameType = 3
    @JvmField var gameName = ""
    @JvmField var openTime = ""
    @JvmField var closeTime = ""
    /** "open" or "close", as sent. */
    @JvmField var session = "open"
    @JvmField var walletBalance = 0.0
    @JvmField val selectedPannas = LinkedHashSet<String>()
    lateinit var settingsManager: SettingsManager
    lateinit var prefManager: UserSessionStore
    lateinit var tvWalletBalance: TextView
    lateinit var tvTotalPreview: TextView
    lateinit var etPoints: EditText
    lateinit var btnSubmit: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is the one used by the bulk pana screen.
        setContentView(R.layout.activity_pana_bulk)
        settingsManager = SettingsManager(this)
        prefManager = UserSessionStore(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 3)
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        // The session follows the clock: open until the open time, then close.
        val openAvailable = !intent.getBooleanExtra("close_session_only", false) && isBeforeTime(openTime)
        // Example: close_session_only false with isBeforeTime(openTime) true gives open;
        // close_session_only true gives close unless force_open_session_only is set, which makes
        // open win over both.
        session = if (openAvailable || intent.getBooleanExtra("force_open_session_only", false)) "open" else "close"

        showGameTitle(gameName, "Group Pana")
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvTotalPreview = findViewById(R.id.tvTotalPreview)
        etPoints = findViewById(R.id.etPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        // Locale.ROOT keeps the upper-casing the same on every device locale.
        findViewById<TextView>(R.id.tvSessionPill).text = session.uppercase(Locale.ROOT)
        applyActivityTheme(this)
        findViewById<RecyclerView>(R.id.rvPanas).apply {
            layoutManager = GridLayoutManager(this@GroupPanaActivity, 5)
            adapter = PanaToggleAdapter(
                panasOf(SPDPTPActivity.singlePanas, SPDPTPActivity.doublePanas, SPDPTPActivity.triplePanas),
                selectedPannas) { updateSummary() }
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        etPoints.afterTextChanged { updateSummary() }
        btnSubmit.setOnClickListener { submit() }
        updateSummary()
        loadBalance(prefManager) { fetchGroupPanaBalance(it, this) }
    }

    /** The total of the selection, red when above the balance. */
    fun updateSummary() {
        // Only a total strictly above the balance turns red; a total equal to it stays black.
        val total = tvTotalPreview.showPanaTotal(selectedPannas.size, etPoints)
        tvTotalPreview.setTextColor(if (total > walletBalance) 0xFFF44336.toInt() else Color.BLACK)
    }

    private fun submit() {
        val points = etPoints.text.toString().trim().toIntOrNull()
        // The session's own time is passed on, so an open bid is judged against openTime and a
        // close bid against closeTime.
        val time = if (session == "open") openTime else closeTime
        val label = if (session == "open") "Open" else "Close"
        val mobile = prefManager.getUserMobile()?.trim()
        if (panaBidsReady(selectedPannas.size, points, label, time, mobile)) {
            // points!! and mobile!! throw on null, so panaBidsReady must return true only when
            // both are present.
            lifecycleScope.launch { GroupPanaSubmitCoroutine(this@GroupPanaActivity, points!!, mobile!!).submit() }
        }
    }

    fun parseBidResult(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showMessage(message: String) = toast(message)
}
