/*
 * Builds bids for SP or DP Motor from a grid of panas. The digits typed replace the selection with
 * every pana of the chosen table made only of those digits, and grid taps add or drop single panas
 * in selectedPanas. The session is fixed once in onCreate from the extras and the open time. Bids
 * added to bids show in the list and the totals. submit checks that each bid's session still takes
 * bids, then sends the whole list with the summed amount.
 */
package com.renverex.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.BaseActivity
import app.bidding.MotorBid
import app.bidding.applyActivityTheme
import app.bidding.fetchMotorBalance
import app.bidding.submitBidsJob
import app.prefs.UserSessionStore
import app.ui.clicks.ViewClickHandler
import com.renverex.R
import retrofit2.Response
import java.util.Locale

/**
 * SP Motor (gtype 3) or DP Motor (gtype 4): the digits typed select every pana of that kind made
 * of them; taps on the grid change the selection; Add makes one bid per selected pana.
 */
class MotorActivity : BaseActivity() {
    @JvmField var gameType = 3
    @JvmField var gameName = ""
    @JvmField var openTime = ""
    @JvmField var closeTime = ""
    /** "Open" or "Close", by the clock. */
    @JvmField var selectedSession = "Open"
    @JvmField var walletBalance = 0.0
    @JvmField val selectedPanas = LinkedHashSet<String>()
    @JvmField val bids = ArrayList<MotorBid>()
    lateinit var prefManager: UserSessionStore
    lateinit var etDigits: EditText
    lateinit var etPoints: EditText
    lateinit var tvWalletBalance: TextView
    lateinit var tvTotalBids: TextView
    lateinit var tvTotalPoints: TextView
    lateinit var btnSubmit: Button
    lateinit var bidsAdapter: RecyclerView.Adapter<*>
    private var openOffered = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motor)
        prefManager = UserSessionStore(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 3)
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        val forceOpen = intent.getBooleanExtra("force_open_session_only", false)
        // Open is withheld only when close_session_only is set and force_open_session_only is not.
        openOffered = !(intent.getBooleanExtra("close_session_only", false) && !forceOpen)
        // && binds first, so Open is chosen when Open is offered and its time has not passed, or
        // when forced; for example, offered but past the open time gives Close.
        selectedSession = if (openOffered && isBeforeTime(openTime) || forceOpen) "Open" else "Close"
        // Any gtype other than 4 uses the single pana table.
        val panas = panasOf(if (gameType == 4) SPDPTPActivity.doublePanas else SPDPTPActivity.singlePanas)

        showGameTitle(gameName, if (gameType == 4) "DP Motor" else "SP Motor")
        findViewById<TextView>(R.id.tvSessionPill).text = selectedSession.uppercase(Locale.ROOT)
        etDigits = findViewById(R.id.etDigits)
        etPoints = findViewById(R.id.etPoints)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvTotalBids = findViewById(R.id.tvTotalBids)
        tvTotalPoints = findViewById(R.id.tvTotalPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        applyActivityTheme(this)
        // The empty callback means grid taps change selectedPanas without touching the totals.
        val panaAdapter = PanaToggleAdapter(panas, selectedPanas) {}
        findViewById<RecyclerView>(R.id.rvPanas).apply {
            layoutManager = GridLayoutManager(this@MotorActivity, 5)
            adapter = panaAdapter
        }
        // Typed digits select the panas made only of them; clearing the field keeps the selection.
        etDigits.afterTextChanged { text ->
            val typed = text.trim()
            if (typed.isNotEmpty()) {
                selectedPanas.clear()
                // Each digit of a pana must occur somewhere in the typed text, and a repeated
                // digit need occur only once, so typing "12" also matches a pana "112".
                panas.filterTo(selectedPanas) { pana -> pana.all { it in typed } }
                panaAdapter.notifyDataSetChanged()
            }
        }
        bidsAdapter = BidRowsAdapter(bids) { "${it.panna}   ${it.type}   ₹${it.amount}" }
        findViewById<RecyclerView>(R.id.rvBids).apply {
            layoutManager = LinearLayoutManager(this@MotorActivity)
            adapter = bidsAdapter
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnAdd).setOnClickListener(ViewClickHandler(15, this))
        btnSubmit.setOnClickListener { submit() }
        updateTotals()
        loadBalance(prefManager) { fetchMotorBalance(it, this) }
    }

    /** False, with a message, once the session's time has passed or it is not offered. */
    fun isBettingOpen(session: String): Boolean {
        // Both checks run against the clock at call time; Close ignores openOffered and depends
        // only on closeTime.
        return sessionTakesBids(session, { openOffered && isBeforeTime(openTime) }, { isBeforeTime(closeTime) }, openTime, closeTime)
    }

    fun updateTotals() {
        tvTotalBids.text = bids.size.toString()
        tvTotalPoints.text = bids.sumOf { it.amount }.toString()
    }

    private fun submit() {
        // Stops with a toast on an empty list; the all check stops at the first bid whose session
        // has closed, and that bid shows its own toast.
        submitBidList(bids, { isBettingOpen(it.type) }, prefManager, btnSubmit) {
            // The amount sent is the sum of every bid's points, as a Double.
            submitBidsJob(it, bids.sumOf { bid -> bid.amount }.toDouble(), this)
        }
    }

    fun parseBidResponse(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showMessage(message: String) = toast(message)
}
