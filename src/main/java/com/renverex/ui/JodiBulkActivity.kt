/*
 * Collects distinct jodis into bidList and, on submit, sends them all at one points value through
 * JodiBulkSubmitCoroutine. addJodi and refreshBids keep the list and its text view in step. submit
 * checks the list, the points, the session time and the stored mobile before anything is sent.
 */
package com.renverex.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.bidding.ActionClickListener
import app.bidding.BaseActivity
import app.bidding.FetchBalance
import app.bidding.JodiBulkSubmitCoroutine
import app.prefs.UserSessionStore
import com.renverex.R
import retrofit2.Response
import java.util.Locale

/** Jodi Bulk: add several jodis, then place each of them at the same points in the Open session. */
class JodiBulkActivity : BaseActivity() {
    lateinit var btnSubmit: Button
    lateinit var tvWalletBalance: TextView
    lateinit var jodiInput: EditText
    lateinit var etPoints: EditText
    lateinit var tvBids: TextView
    lateinit var prefManager: UserSessionStore
    @JvmField var walletBalance: Double = 0.0
    /**
     * Jodis in the order they were added; addJodi keeps each one only once.
     */
    val bidList = ArrayList<String>()
    var gameName: String = ""
    var gameType: Int = 2
    var openTime: String = ""
    var closeTime: String = ""
    var isGaliDisawar: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jodi_bulk)
        prefManager = UserSessionStore(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 2)
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        isGaliDisawar = intent.getBooleanExtra("is_gali_disawar", false)

        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        btnSubmit = findViewById(R.id.btnSubmit)
        jodiInput = findViewById(R.id.etJodi)
        etPoints = findViewById(R.id.etPoints)
        tvBids = findViewById(R.id.tvBids)
        findViewById<TextView>(R.id.tvGameName).text = "$gameName, JODI BULK".uppercase(Locale.getDefault())
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnAdd).setOnClickListener(ActionClickListener(5, this))
        btnSubmit.setOnClickListener { submit() }
        refreshBids()

        loadBalance(prefManager) { FetchBalance.fetchBalance(this, it) }
    }

    /** Adds a two-digit jodi once, clears the entry and shows the list. */
    fun addJodi(jodi: String) {
        // Only a numeric parse is checked here, so blank or non-digit text is rejected.
        if (jodi.toIntOrNull() == null) {
            showMessage("Please enter valid Jodi (00-99)")
            return
        }
        // A repeated jodi is skipped, but the entry is still cleared and the list redrawn.
        if (!bidList.contains(jodi)) bidList.add(jodi)
        jodiInput.text.clear()
        refreshBids()
    }

    private fun refreshBids() {
        tvBids.text = if (bidList.isEmpty()) "No jodis added" else bidList.joinToString("  ")
    }

    private fun submit() {
        // Blank or non-numeric text gives null, which the check below rejects along with zero and
        // negatives.
        val points = etPoints.text.toString().trim().toIntOrNull()
        if (bidList.isEmpty()) {
            showMessage("Please add at least one bid")
            return
        }
        if (points == null || points <= 0) {
            showMessage("Please enter valid points")
            return
        }
        // Jodis are taken in the Open session only; Gali Disawar takes them until its close time.
        if (isSessionPast(if (isGaliDisawar) closeTime else openTime)) {
            showMessage(if (isGaliDisawar) getString(R.string.gali_jodi_closed)
                else "Open session is closed! Jodi betting requires Open session.")
            return
        }
        // Every jodi gets the same points, so 10 points on 3 jodis gives 30.
        val total = points * bidList.size
        // sendWithMobile stops with a toast when no mobile is stored; otherwise it disables the
        // button and runs the coroutine on IO.
        sendWithMobile(prefManager, btnSubmit) { JodiBulkSubmitCoroutine(it, total, this, points).submitBids() }
    }

    /**
     * A failed HTTP reply yields (false, "Failed: " + its message); a map body without a Boolean
     * success counts as success.
     */
    fun parseResponse(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showMessage(message: String) = toast(message)
}
