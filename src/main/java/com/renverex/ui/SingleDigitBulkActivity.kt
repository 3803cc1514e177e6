/*
 * Bulk single-digit betting: the points typed once are paired with each tapped digit to add a
 * SingleDigitBid to bids, refreshBids redraws the list and total, and submit sends a snapshot of
 * all bids. Sessions are chosen the same way as on the per-digit screen, except that only
 * force_open_session_only locks the session button. Back and session clicks go to listener objects
 * built with this activity, while digit and submit taps are wired inline.
 */
package com.renverex.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.bidding.ActionClickListener
import app.bidding.BaseActivity
import app.bidding.SingleDigitBid
import app.bidding.SingleDigitBulkSubmit
import app.bidding.fetchBalance
import app.prefs.UserSessionStore
import app.ui.clicks.ViewClickHandler
import com.renverex.R
import retrofit2.Response
import java.time.LocalTime
import java.util.Locale

/** Single Digit Bulk: type the points once, tap digits to add a bid each, submit them together. */
class SingleDigitBulkActivity : BaseActivity() {
    lateinit var btnSubmit: Button
    lateinit var btnSession: TextView
    lateinit var tvWalletBalance: TextView
    lateinit var etPoints: EditText
    lateinit var tvBids: TextView
    lateinit var prefManager: UserSessionStore
    /** The chosen session, "Open" or "Close". */
    @JvmField var selectedSession: String = "Open"
    @JvmField var openSessionAvailable: Boolean = true
    @JvmField var closeSessionAvailable: Boolean = true
    /**
     * Set only from force_open_session_only; when true, refreshButtons disables the session
     * button.
     */
    @JvmField var locked: Boolean = false
    @JvmField var walletBalance: Double = 0.0
    /**
     * Grows by one bid for each valid digit tap; submit copies it before sending.
     */
    val bids = ArrayList<SingleDigitBid>()
    var gameName: String = ""
    var gameType: Int = 1
    var openTime: String = ""
    var closeTime: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_digit_bulk)
        prefManager = UserSessionStore(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 1)
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        val forceOpen = intent.getBooleanExtra("force_open_session_only", false)
        val now = LocalTime.now()
        // There is no force-close flag here, so only close_session_only or a passed open time
        // removes Open.
        openSessionAvailable = !isSessionPast(openTime, now) && !intent.getBooleanExtra("close_session_only", false)
        closeSessionAvailable = !isSessionPast(closeTime, now) && !forceOpen
        locked = forceOpen
        // Falls back to Close when Open is gone, even if Close has passed too.
        selectedSession = if (openSessionAvailable) "Open" else "Close"

        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        btnSession = findViewById(R.id.btnSession)
        btnSubmit = findViewById(R.id.btnSubmit)
        etPoints = findViewById(R.id.etPoints)
        tvBids = findViewById(R.id.tvBids)
        showGameTitle(gameName, "Single Digit Bulk")
        findViewById<View>(R.id.btnBack).setOnClickListener(ViewClickHandler(20, this))
        btnSession.setOnClickListener(ActionClickListener(16, this))
        val digitButtons = intArrayOf(
            R.id.btnDigit0, R.id.btnDigit1, R.id.btnDigit2, R.id.btnDigit3, R.id.btnDigit4,
            R.id.btnDigit5, R.id.btnDigit6, R.id.btnDigit7, R.id.btnDigit8, R.id.btnDigit9
        )
        // forEachIndexed supplies the array index as the digit, so btnDigit7 adds digit 7.
        digitButtons.forEachIndexed { digit, id -> findViewById<View>(id).setOnClickListener { addDigit(digit) } }
        btnSubmit.setOnClickListener { submit() }
        refreshButtons()

        loadBalance(prefManager) { fetchBalance(it, this) }
    }

    private fun addDigit(digit: Int) {
        // Blank, non-numeric, zero or negative points all stop here with a message. For example,
        // "50" adds a 50-point bid for the tapped digit.
        val points = etPoints.text.toString().trim().toIntOrNull()
        if (points == null || points <= 0) {
            showMessage("Please enter valid points")
            return
        }
        // The string built from the digit and System.nanoTime differs between taps, so tapping a
        // digit again adds a separate bid. The session label and its lower-cased copy are taken at
        // tap time, so switching session later does not change earlier bids.
        bids.add(SingleDigitBid(points, "d-$digit-${System.nanoTime()}", digit.toString(), selectedSession,
            selectedSession.lowercase(Locale.getDefault())))
        refreshBids()
    }

    /** Shows the chosen session; the menu cannot be opened while the session is locked. */
    fun refreshButtons() {
        btnSession.text = selectedSession
        btnSession.isEnabled = !locked
    }

    private fun refreshBids() {
        // Each line shows digit, amount and session. For example, 50 on 3 and 20 on 7 give two
        // lines and "Total: ₹70"; with no bids there is a leading newline and then "Total: ₹0".
        tvBids.text = bids.joinToString("\n") { "${it.digit}  ₹${it.amount}  ${it.sessionLabel}" } +
            "\nTotal: ₹${bids.sumOf { it.amount }}"
    }

    private fun submit() {
        // One clock reading serves every bid's session check, so all bids are judged at the same
        // instant.
        val now = LocalTime.now()
        val total = bids.sumOf { it.amount }.toDouble()
        // A copy, so the list sent and the total computed above stay matched even if bids changes
        // while the request runs.
        val toPlace = ArrayList(bids)
        // Each bid goes through sessionTakesBids with its own session label and with lambdas that
        // test the open and close times against now.
        submitBidList(toPlace, {
            sessionTakesBids(it.sessionLabel, { !isSessionPast(openTime, now) }, { !isSessionPast(closeTime, now) }, openTime, closeTime)
        }, prefManager, btnSubmit) { SingleDigitBulkSubmit.submitBids(this, it, total, toPlace) }
    }

    fun parseBidResponse(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showMessage(message: String) = toast(message)
}
