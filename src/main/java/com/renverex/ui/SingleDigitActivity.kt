/*
 * Single-digit bid entry: reads the market name, game type and session times from the intent,
 * works out which sessions still take bids, binds ten amount fields indexed by digit, and starts a
 * wallet balance load. Session and submit clicks go to listener objects built with this activity,
 * which is why the fields and flags are public. refreshButtons has to be called after
 * selectedSession or sessionLocked changes so the session button matches them.
 */
package com.renverex.ui

import app.bidding.MarketTimeUtils
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.bidding.ActionClickListener
import app.bidding.BaseActivity
import app.bidding.fetchSingleDigitBalance
import app.prefs.UserSessionStore
import app.ui.clicks.ViewClickHandler
import com.renverex.R
import retrofit2.Response
import java.time.LocalTime

/** Single Digit (and Gali Left/Right Digit): an amount for each digit 0-9 in the chosen session. */
class SingleDigitActivity : BaseActivity() {
    /**
     * Index i holds the field for digit i, because onCreate builds the array in digit order.
     */
    lateinit var etAmounts: Array<EditText>
    lateinit var btnSubmit: Button
    lateinit var btnSession: TextView
    lateinit var tvWalletBalance: TextView
    lateinit var prefManager: UserSessionStore
    /** The chosen session, "Open" or "Close". */
    @JvmField var selectedSession: String = "Open"
    /**
     * Raw time strings from the intent; each is empty when its extra is missing.
     */
    @JvmField var openTime: String = ""
    @JvmField var closeTime: String = ""
    @JvmField var openSessionAvailable: Boolean = true
    @JvmField var closeSessionAvailable: Boolean = true
    @JvmField var sessionLocked: Boolean = false
    @JvmField var submitting: Boolean = false
    @JvmField var walletBalance: Double = 0.0
    var gameName: String = ""
    var gameType: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_digit)
        prefManager = UserSessionStore(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 1)
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        val forceOpen = intent.getBooleanExtra("force_open_session_only", false)
        val forceClose = intent.getBooleanExtra("force_close_session_only", false)
        // A session is offered until its time; close-only markets and a forced session leave one.
        val now = LocalTime.now()
        // force_close_session_only or close_session_only removes Open, and so does an open time
        // that isSessionPast reports as passed. For example, with the open time passed and no
        // flags set, selectedSession falls back to Close below.
        openSessionAvailable = !isSessionPast(openTime, now) && !forceClose &&
            !intent.getBooleanExtra("close_session_only", false)
        // Besides its time, only force_open_session_only removes Close. If both sessions are
        // unavailable, selectedSession still ends up as Close.
        closeSessionAvailable = !isSessionPast(closeTime, now) && !forceOpen
        // Either force flag locks the session button; refreshButtons reads this.
        sessionLocked = forceOpen || forceClose
        selectedSession = if (openSessionAvailable) "Open" else "Close"

        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        btnSession = findViewById(R.id.btnSession)
        btnSubmit = findViewById(R.id.btnSubmit)
        // findViewById runs for each id in order, so etAmounts[3] is the field for digit 3.
        etAmounts = arrayOf(
            R.id.etDigit0, R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4,
            R.id.etDigit5, R.id.etDigit6, R.id.etDigit7, R.id.etDigit8, R.id.etDigit9
        ).map { findViewById<EditText>(it) }.toTypedArray()
        showGameTitle(gameName, "Single Digit")
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        btnSession.setOnClickListener(ViewClickHandler(19, this))
        btnSubmit.setOnClickListener(ActionClickListener(15, this))
        // Must run after btnSession is bound and selectedSession is set above.
        refreshButtons()

        loadBalance(prefManager) { fetchSingleDigitBalance(it, this) }
    }

    /** Shows the chosen session; the menu cannot be opened while the session is locked. */
    fun refreshButtons() {
        btnSession.text = selectedSession
        btnSession.isEnabled = !sessionLocked
    }

    /**
     * Delegates to MarketTimeUtils; the nullable return allows for strings that do not parse.
     */
    fun parseTime(time: String): LocalTime? = MarketTimeUtils.parseTime(time)

    /**
     * Returns parseBidReply's pair of a success flag and an optional message.
     */
    fun parseResponse(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showMessage(message: String) = toast(message)
}
