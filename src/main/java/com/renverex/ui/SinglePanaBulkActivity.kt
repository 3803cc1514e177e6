package com.renverex.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.ActionClickListener
import app.bidding.BaseActivity
import app.bidding.SubmitBidsCoroutine5
import app.bidding.applyActivityTheme
import app.bidding.fetchBalance
import app.prefs.UserSessionStore
import com.renverex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Locale

/** Single Pana Bulk: pick any number of single panas, one points value for each. */
class SinglePanaBulkActivity : BaseActivity() {
    @JvmField var gameType = 3
    @JvmField var gameName = ""
    @JvmField var openTime = ""
    @JvmField var closeTime = ""
    /** "Open" or "Close". */
    @JvmField var selectedSession = "Open"
    @JvmField var locked = false
    @JvmField var openAvailable = true
    @JvmField var closeAvailable = true
    @JvmField var walletBalance = 0.0
    @JvmField val selectedPannas = LinkedHashSet<String>()
    lateinit var prefManager: UserSessionStore
    lateinit var tvWalletBalance: TextView
    lateinit var tvSessionPill: TextView
    lateinit var tvTotalPreview: TextView
    lateinit var etPoints: EditText
    lateinit var btnSubmit: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pana_bulk)
        prefManager = UserSessionStore(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 3)
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        val forceOpen = intent.getBooleanExtra("force_open_session_only", false)
        openAvailable = !(intent.getBooleanExtra("close_session_only", false) && !forceOpen) && isBeforeTime(openTime)
        closeAvailable = isBeforeTime(closeTime)
        selectedSession = if (openAvailable || !closeAvailable || forceOpen) "Open" else "Close"
        locked = forceOpen

        findViewById<TextView>(R.id.tvGameName).text =
            (gameName + ", " + (intent.getStringExtra("game_type") ?: "Single Pana Bulk")).uppercase(Locale.getDefault())
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvSessionPill = findViewById(R.id.tvSessionPill)
        tvTotalPreview = findViewById(R.id.tvTotalPreview)
        etPoints = findViewById(R.id.etPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        applyActivityTheme(this)
        findViewById<RecyclerView>(R.id.rvPanas).apply {
            layoutManager = GridLayoutManager(this@SinglePanaBulkActivity, 5)
            adapter = PanaToggleAdapter(panasOf(SPDPTPActivity.singlePanas), selectedPannas) { updateSummary() }
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        tvSessionPill.setOnClickListener(ActionClickListener(17, this))
        etPoints.afterTextChanged { updateSummary() }
        btnSubmit.setOnClickListener { submit() }
        updateSessionPill()
        updateSummary()

        val mobile = prefManager.getUserMobile()?.trim()
        if (mobile != null) {
            lifecycleScope.launch(Dispatchers.IO) { fetchBalance(mobile, this@SinglePanaBulkActivity) }
        }
    }

    fun updateSessionPill() {
        tvSessionPill.text = selectedSession.uppercase(Locale.ROOT)
    }

    private fun updateSummary() {
        val points = etPoints.text.toString().trim().toIntOrNull() ?: 0
        tvTotalPreview.text = "${selectedPannas.size} Panas x ₹$points = ₹${selectedPannas.size * points}"
    }

    private fun submit() {
        val points = etPoints.text.toString().trim().toIntOrNull()
        val time = if (selectedSession == "Open") openTime else closeTime
        val mobile = prefManager.getUserMobile()?.trim()
        when {
            selectedPannas.isEmpty() -> showMessage("Please select at least one Pana")
            points == null || points <= 0 -> showMessage("Please enter valid points")
            !isBeforeTime(time) -> showMessage("$selectedSession session is closed! Closed at $time")
            mobile.isNullOrEmpty() -> showMessage("Missing user mobile, please re-login")
            else -> {
                btnSubmit.isEnabled = false
                btnSubmit.text = "Submitting..."
                lifecycleScope.launch(Dispatchers.IO) { SubmitBidsCoroutine5(mobile, selectedPannas.size * points, points) }
            }
        }
    }

    fun parseBidResponse(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
