/*
 * Lets the user add single, double or triple pana bids one at a time, each checked against
 * validPanas, then submit them together. onCreate reads the extras, builds validPanas from the
 * SPDPTPActivity table chosen by gtype, and decides which sessions are available and which one is
 * selected. updateSessionPill and updateTotals redraw from selectedSession and bids. submit
 * rechecks every bid's session against the clock before sending the list with its summed amount.
 */
package com.renverex.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.ActionClickListener
import app.bidding.BaseActivity
import app.bidding.Bid
import app.bidding.fetchPannaBalance
import app.bidding.applyActivityTheme
import app.bidding.submitBids
import app.prefs.SettingsManager
import app.prefs.UserSessionStore
import app.ui.clicks.ViewClickHandler
import com.renverex.R
import retrofit2.Response
import java.util.Locale

/**
 * Single, Double or Triple Panna, by the gtype extra (3, 4 or 5): type a pana and points, add
 * them to the list, then submit the list.
 */
class PannaActivity : BaseActivity() {
    @JvmField var panaType = 3
    @JvmField var gameType = 3
    @JvmField var gameName = ""
    @JvmField var openTime = ""
    @JvmField var closeTime = ""
    /** The selected session, "Open" or "Close". */
    @JvmField var selectedSession = "Open"
    @JvmField var menuLocked = false
    @JvmField var openEnabled = true
    @JvmField var closeEnabled = true
    /** The panas of this screen's kind; an added pana must be one of them. */
    @JvmField var validPanas: Set<String> = emptySet()
    @JvmField var walletBalance = 0.0
    @JvmField val bids = ArrayList<Bid>()
    lateinit var settingsManager: SettingsManager
    lateinit var prefManager: UserSessionStore
    lateinit var panaInput: AutoCompleteTextView
    lateinit var pointsInput: EditText
    lateinit var tvWalletBalance: TextView
    lateinit var tvSessionPill: TextView
    lateinit var tvTotalBids: TextView
    lateinit var tvTotalPoints: TextView
    lateinit var btnSubmit: Button
    lateinit var bidsAdapter: RecyclerView.Adapter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panna)
        settingsManager = SettingsManager(this)
        prefManager = UserSessionStore(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 3)
        // The pana kind follows gtype exactly: 3 is single, 4 is double, 5 is triple.
        panaType = gameType
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        // Any other gtype leaves the set empty, so no typed pana can match it.
        validPanas = when (panaType) {
            3 -> panasOf(SPDPTPActivity.singlePanas)
            4 -> panasOf(SPDPTPActivity.doublePanas)
            5 -> panasOf(SPDPTPActivity.triplePanas)
            else -> emptyList()
        }.toSet()
        val forceOpen = intent.getBooleanExtra("force_open_session_only", false)
        // Open is available when the screen is not restricted to Close (unless forced) and the
        // open time has not passed.
        openEnabled = !(intent.getBooleanExtra("close_session_only", false) && !forceOpen) && isBeforeTime(openTime)
        closeEnabled = isBeforeTime(closeTime)
        // Open is picked when available, when forced, or when Close has also passed; for example,
        // an open time that has passed with a close time still ahead gives Close.
        selectedSession = if (openEnabled || !closeEnabled || forceOpen) "Open" else "Close"
        // Forcing Open also sets menuLocked.
        menuLocked = forceOpen

        showGameTitle(gameName, "Panna")
        panaInput = findViewById(R.id.etPana)
        pointsInput = findViewById(R.id.etPoints)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvSessionPill = findViewById(R.id.tvSessionPill)
        tvTotalBids = findViewById(R.id.tvTotalBids)
        tvTotalPoints = findViewById(R.id.tvTotalPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        applyActivityTheme(this)
        // The valid panas are offered as suggestions while typing.
        panaInput.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, validPanas.sorted()))
        // Each row shows the bid's digit, its session type and its amount.
        bidsAdapter = BidRowsAdapter(bids) { "${it.digit}   ${it.type}   ₹${it.amount}" }
        findViewById<RecyclerView>(R.id.rvBids).apply {
            layoutManager = LinearLayoutManager(this@PannaActivity)
            adapter = bidsAdapter
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        tvSessionPill.setOnClickListener(ViewClickHandler(16, this))
        findViewById<Button>(R.id.btnAdd).setOnClickListener(ActionClickListener(10, this))
        btnSubmit.setOnClickListener { submit() }
        updateSessionPill()
        updateTotals()
        loadBalance(prefManager) { fetchPannaBalance(it, this) }
    }

    /** False, with a message, once the session's time has passed or it is not offered. */
    fun isSessionOpen(session: String): Boolean {
        // The flags fixed in onCreate are combined with a fresh clock check, so a session that
        // closes while the screen is open is refused at submit.
        return sessionTakesBids(session, { openEnabled && isBeforeTime(openTime) }, { closeEnabled && isBeforeTime(closeTime) },
            openTime, closeTime)
    }

    fun updateSessionPill() {
        tvSessionPill.text = selectedSession.uppercase(Locale.ROOT)
    }

    /** Shows the totals of the list and puts the cursor back in the pana field. */
    fun updateTotals() {
        tvTotalBids.text = bids.size.toString()
        tvTotalPoints.text = bids.sumOf { it.amount }.toString()
        // Focus returns to the pana field so the next pana can be typed straight away.
        panaInput.requestFocus()
    }

    private fun submit() {
        // An empty list only shows a toast; the first bid whose session has closed stops the
        // submit with that session's message.
        submitBidList(bids, { isSessionOpen(it.type) }, prefManager, btnSubmit) {
            // The total sent is every bid's amount summed, as a Double, alongside the mobile.
            submitBids(it, bids.sumOf { bid -> bid.amount }.toDouble())
        }
    }

    /**
     * Reads a reply as parseBidReply does: a failed HTTP status gives (false, "Failed: " + its
     * message), and a body without a Boolean success counts as success.
     */
    fun parseResponse(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showToast(message: String) = toast(message)
}
