/*
 * Hosts a Half Sangam betting screen where the user enters digit, panna and points for an Open or
 * Close session, collects the bids in a list, and submits them with the wallet check. Session
 * availability comes from the open and close times passed in the Intent. Those times are parsed as
 * "hh:mm a" and compared with the current time of day. A CountDownTimer counts down to the open
 * time and closes the screen when it ends. The wallet balance and bid placement go through
 * RetrofitClient on IO coroutines, and every view update is switched back to the Main dispatcher.
 */
package com.renverex.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.BaseActivity
import app.bidding.applyActivityTheme
import com.renverex.R
import com.renverex.network.RetrofitClient
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Holds all screen state in fields: views are bound once in onCreate, and the bid list is shared
 * by reference with BidsAdapter.
 */
class HalfSangamActivity : BaseActivity() {

    private lateinit var backButton: ImageView
    private lateinit var gameNameView: TextView
    private lateinit var marketNameView: TextView
    private lateinit var timerView: TextView
    private lateinit var dateView: TextView

    private lateinit var sessionPillContainer: LinearLayout
    private lateinit var sessionPillView: TextView

    private lateinit var openSessionCard: LinearLayout
    private lateinit var openDigitInput: EditText
    private lateinit var closePannaInput: EditText
    private lateinit var openPointsInput: EditText
    private lateinit var addOpenBidButton: Button

    private lateinit var closeSessionCard: LinearLayout
    lateinit var openPannaInput: EditText
    lateinit var closeDigitInput: EditText
    lateinit var closePointsInput: EditText
    private lateinit var addCloseBidButton: Button

    private lateinit var bidsRecyclerView: RecyclerView
    private lateinit var emptyBidsView: TextView
    private lateinit var totalBidsView: TextView
    private lateinit var totalPointsView: TextView
    private lateinit var walletBalanceView: TextView
    private lateinit var submitButton: Button

    /**
     * Filled from Intent extras in onCreate before any session check runs; openTime and closeTime
     * must look like "10:30 AM", or every session check reports closed.
     */
    private var gameType: String = ""
    private var gameName: String = ""
    private var openTime: String = ""
    private var closeTime: String = ""
    /**
     * Only one timer is kept, and restartTimer cancels the previous one before making a new one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Whole rupees, truncated from the fetched balance; it stays 0 until fetchBalance succeeds.
     */
    private var walletBalance: Int = 0

    /**
     * New bids are inserted at index 0, so the list is newest first. The adapter reads this same
     * list, so every change must be followed by the matching notify call.
     */
    @JvmField val bids = ArrayList<HalfSangamBid>()
    lateinit var bidsAdapter: BidsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_half_sangam)

        intent.getIntExtra("game_id", 0)
        gameType = intent.getStringExtra("game_type") ?: "Half Sangam"
        gameName = intent.getStringExtra("game_name") ?: "Market"
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        intent.getBooleanExtra("close_session_only", false)

        backButton = findViewById(R.id.btnBack)
        gameNameView = findViewById(R.id.tvGameName)
        marketNameView = findViewById(R.id.tvMarketName)
        timerView = findViewById(R.id.tvTimer)
        dateView = findViewById(R.id.tvDate)

        sessionPillContainer = findViewById(R.id.sessionPillContainer)
        sessionPillView = findViewById(R.id.tvSessionPill)

        openSessionCard = findViewById(R.id.cardOpenSession)
        openDigitInput = findViewById(R.id.etOpenDigit)
        closePannaInput = findViewById(R.id.etClosePanna)
        openPointsInput = findViewById(R.id.etOpenPoints)
        addOpenBidButton = findViewById(R.id.btnAddOpenBid)

        closeSessionCard = findViewById(R.id.cardCloseSession)
        openPannaInput = findViewById(R.id.etOpenPanna)
        closeDigitInput = findViewById(R.id.etCloseDigit)
        closePointsInput = findViewById(R.id.etClosePoints)
        addCloseBidButton = findViewById(R.id.btnAddCloseBid)

        bidsRecyclerView = findViewById(R.id.rvBids)
        emptyBidsView = findViewById(R.id.tvEmptyBids)
        totalBidsView = findViewById(R.id.tvTotalBids)
        totalPointsView = findViewById(R.id.tvTotalPoints)
        walletBalanceView = findViewById(R.id.tvWalletBalance)
        submitButton = findViewById(R.id.btnSubmit)

        gameNameView.text = gameType.uppercase(Locale.getDefault())
        marketNameView.text = gameName
        dateView.text = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date())

        applyActivityTheme(this)

        backButton.setOnClickListener { finish() }

        // Removes the row at the position the adapter reports, then refreshes the counts and the
        // empty-state views.
        bidsAdapter = BidsAdapter(bids) { position ->
            bids.removeAt(position)
            bidsAdapter.notifyItemRemoved(position)
            updateTotals()
        }
        bidsRecyclerView.layoutManager = LinearLayoutManager(this)
        bidsRecyclerView.adapter = bidsAdapter

        sessionPillContainer.setOnClickListener { showSessionPickerDialog() }

        // Field checks run before the time check, so blank input gets the input message even when
        // the session has already ended.
        addOpenBidButton.setOnClickListener {
            val digit = openDigitInput.text.toString().trim()
            val panna = closePannaInput.text.toString().trim()
            // Non-numeric or blank points become 0 and are rejected by the points <= 0 test.
            val points = openPointsInput.text.toString().trim().toIntOrNull() ?: 0

            if (digit.isEmpty() || panna.isEmpty() || points <= 0) {
                Toast.makeText(this, "Please enter valid Digit, Panna and Points.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!isSessionOpen("Open")) {
                Toast.makeText(this, "Open session is closed. Please select Close Session.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Inserting at 0 and scrolling to 0 keeps the newest bid visible at the top of the
            // list.
            bids.add(0, HalfSangamBid("HS-OPEN", digit, panna, points))
            bidsAdapter.notifyItemInserted(0)
            bidsRecyclerView.scrollToPosition(0)
            openDigitInput.text?.clear()
            closePannaInput.text?.clear()
            openPointsInput.text?.clear()
            updateTotals()
        }

        addCloseBidButton.setOnClickListener {
            val digit = closeDigitInput.text.toString().trim()
            val panna = openPannaInput.text.toString().trim()
            val points = closePointsInput.text.toString().trim().toIntOrNull() ?: 0

            if (digit.isEmpty() || panna.isEmpty() || points <= 0) {
                Toast.makeText(this, "Please enter valid Digit, Panna and Points.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!isSessionOpen("Close")) {
                Toast.makeText(this, "Close session is closed.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            bids.add(0, HalfSangamBid("HS-CLOSE", digit, panna, points))
            bidsAdapter.notifyItemInserted(0)
            bidsRecyclerView.scrollToPosition(0)
            openPannaInput.text?.clear()
            closeDigitInput.text?.clear()
            closePointsInput.text?.clear()
            updateTotals()
        }

        submitButton.setOnClickListener { submitBids() }

        // The screen is usable only while the open time is still ahead; otherwise it shows a toast
        // and finishes right after setup.
        if (!isSessionOpen("Open")) {
            Toast.makeText(this, "Half Sangam betting is closed. Open session has ended.", Toast.LENGTH_LONG).show()
            finish()
        } else {
            showSession("Open")
        }

        // showSession already restarted the timer; this call cancels that one and starts a new
        // one.
        restartTimer()
        fetchBalance()
    }

    /**
     * Choosing index 0 maps to "Open" and any other index to "Close"; a session whose time has
     * passed leaves the current cards unchanged.
     */
    private fun showSessionPickerDialog() {
        val options = arrayOf("Open Session", "Close Session")
        AlertDialog.Builder(this)
            .setTitle("Select Session")
            .setItems(options) { _, which ->
                val sessionName = if (which == 0) "Open" else "Close"
                if (!isSessionOpen(sessionName)) {
                    Toast.makeText(this, "Selected session is closed.", Toast.LENGTH_SHORT).show()
                    return@setItems
                }
                showSession(sessionName)
            }
            .show()
    }

    /**
     * Returns true only when the current local time of day is strictly before the session's time.
     * The date is not considered.
     */
    fun isSessionOpen(session: String): Boolean {
        return try {
            // Locale.ENGLISH is needed so the AM/PM marker parses the same on every device locale.
            val formatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
            val now = LocalTime.now()
            val targetTime = if (session == "Open") {
                // Uppercasing lets lower-case input parse. For example, "10:30 am" becomes "10:30
                // AM", which is 10:30. At 09:15 the session counts as open; at 10:30 exactly it
                // counts as closed.
                LocalTime.parse(openTime.uppercase(Locale.ROOT), formatter)
            } else {
                LocalTime.parse(closeTime.uppercase(Locale.ROOT), formatter)
            }
            now.isBefore(targetTime)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Exactly one input card is visible at a time, and the pill text matches it.
     */
    private fun showSession(session: String) {
        sessionPillView.text = if (session == "Open") "OPEN" else "CLOSE"
        if (session == "Open") {
            openSessionCard.visibility = View.VISIBLE
            closeSessionCard.visibility = View.GONE
        } else {
            openSessionCard.visibility = View.GONE
            closeSessionCard.visibility = View.VISIBLE
        }
        restartTimer()
    }

    // Counts down to the open time and closes the screen when it is reached
    private fun restartTimer() {
        // Counts down to the open time even when the Close session is showing.
        countDownTimer?.cancel()
        try {
            val formatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
            val now = LocalTime.now()
            val currentOpenTime = LocalTime.parse(openTime.uppercase(Locale.ROOT), formatter)
            val duration = Duration.between(now, currentOpenTime)

            // A negative duration means the open time has passed today. The display shows zeros
            // and no timer starts, so onFinish never runs in that case.
            if (duration.isNegative) {
                timerView.text = "00:00:00"
                return
            }
            val millisRemaining = duration.toMillis()
            countDownTimer = object : CountDownTimer(millisRemaining, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // For example, 4,500,000 ms left gives 1 hour, (4,500,000 % 3,600,000) /
                    // 60,000 = 15 minutes and 0 seconds, which shows as "01:15:00".
                    val hours = millisUntilFinished / (1000 * 60 * 60)
                    val minutes = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60)
                    val seconds = (millisUntilFinished % (1000 * 60)) / 1000
                    timerView.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
                }
                // Ends the screen once the open time is reached, whichever session card is
                // showing.
                override fun onFinish() {
                    timerView.text = "00:00:00"
                    Toast.makeText(this@HalfSangamActivity, "Half Sangam betting is closed. Open session has ended.", Toast.LENGTH_LONG).show()
                    finish()
                }
            }.start()
        } catch (e: Exception) {
            // A time that cannot be parsed leaves the display at zeros with no timer running.
            e.printStackTrace()
            timerView.text = "00:00:00"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a pending onFinish from showing a toast or calling finish on a
        // destroyed activity.
        countDownTimer?.cancel()
    }

    /**
     * Recomputes everything from the list, so it must be called after every add, remove or clear.
     */
    fun updateTotals() {
        totalBidsView.text = bids.size.toString()
        val total = bids.sumOf { it.points }
        totalPointsView.text = total.toString()
        // The points total turns the first colour when it is more than the known wallet balance,
        // and opaque black otherwise.
        totalPointsView.setTextColor(if (total > walletBalance) 0xFFF44336.toInt() else Color.BLACK)
        emptyBidsView.visibility = if (bids.isEmpty()) View.VISIBLE else View.GONE
        bidsRecyclerView.visibility = if (bids.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun fetchBalance() {
        val sharedPref = getSharedPreferences("laxmi777_prefs", Context.MODE_PRIVATE)
        // With no stored mobile number the balance is not fetched, and walletBalance stays as it
        // was.
        val savedMobile = sharedPref.getString("user_mobile", null) ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to savedMobile.trim()))
                if (response.isSuccessful && response.body()?.success == true) {
                    // Commas are stripped before parsing. For example, "1,250.50" becomes 1250.5,
                    // walletBalance becomes 1250, and the label shows "₹1250.50". A missing or
                    // unparseable value becomes 0.0.
                    val balance = response.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                    walletBalance = balance.toInt()
                    // The view may only be changed on the main thread, hence the switch from IO.
                    withContext(Dispatchers.Main) {
                        walletBalanceView.text = "₹${String.format("%.2f", balance)}"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs every local check in order (list not empty, stored mobile, per-session time, at least
     * one entry, balance) and stops at the first one that fails, before any network call.
     */
    private fun submitBids() {
        if (bids.isEmpty()) {
            Toast.makeText(this, "Please add at least one bid.", Toast.LENGTH_SHORT).show()
            return
        }

        val sharedPref = getSharedPreferences("laxmi777_prefs", Context.MODE_PRIVATE)
        val mobile = sharedPref.getString("user_mobile", null)
        // A missing token is sent as an empty x-auth-token header.
        val token = sharedPref.getString("auth_token", "")

        if (mobile == null) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show()
            return
        }

        val gameId = intent.getIntExtra("game_id", 0)
        val marketInitial = gameName

        val bidsArray = org.json.JSONArray()

        // Each listed bid fills one card's values: an HS-OPEN bid the open digit and close panna,
        // any other the close digit and open panna.
        for (bid in bids) {
        val isOpen = bid.session == "HS-OPEN"
        val openDigit = if (isOpen) bid.digit else ""
        val openPanna = if (isOpen) bid.panna else ""
        val openPoints = if (isOpen) bid.points else 0

        val closePanna = if (isOpen) "" else bid.panna
        val closeDigit = if (isOpen) "" else bid.digit
        val closePoints = if (isOpen) 0 else bid.points
        
        // An entry is added only when all three fields are filled and points are above 0. A partly
        // filled card is skipped without a message.
        if (openDigit.isNotEmpty() && openPanna.isNotEmpty() && openPoints > 0) {
            if (!isSessionOpen("Open")) {
                Toast.makeText(this, "Open session is closed.", Toast.LENGTH_SHORT).show()
                return
            }
            // Every value is sent as a string, including the amount.
            val openObj = org.json.JSONObject().apply {
                put("bet_number", openDigit)
                put("panna_number", openPanna)
                put("session_type", "OPEN")
                put("amount", openPoints.toString())
            }
            bidsArray.put(openObj)
        }

        if (closeDigit.isNotEmpty() && closePanna.isNotEmpty() && closePoints > 0) {
            if (!isSessionOpen("Close")) {
                Toast.makeText(this, "Close session is closed.", Toast.LENGTH_SHORT).show()
                return
            }
            val closeObj = org.json.JSONObject().apply {
                put("bet_number", closeDigit)
                put("panna_number", closePanna)
                put("session_type", "CLOSE")
                put("amount", closePoints.toString())
            }
            bidsArray.put(closeObj)
        }
        }

        // Reached when neither card has a complete entry.
        if (bidsArray.length() == 0) {
            Toast.makeText(this, "Enter valid bid details.", Toast.LENGTH_SHORT).show()
            return
        }

        val totalPoints = bidsArray.length()
        if (bids.sumOf { it.points } > walletBalance) {
            Toast.makeText(this, "Insufficient balance.", Toast.LENGTH_SHORT).show()
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The button is disabled on the main thread before the request, and it is
                // re-enabled after either a response or an exception.
                withContext(Dispatchers.Main) {
                    submitButton.isEnabled = false
                    submitButton.text = "Submitting..."
                }

                // Uses a numeric month, unlike the "dd-MMM-yyyy" date shown in the header.
                val dateStr = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
                
                // The bids are sent as JSON text inside one form field rather than as nested form
                // fields.
                val requestData = mapOf(
                    "mobile" to mobile,
                    "game_name" to marketInitial,
                    "game_type_id" to gameId.toString(),
                    "bids" to bidsArray.toString(),
                    "register_time" to dateStr
                )

                val headersMap = mapOf(
                    "Content-Type" to "application/x-www-form-urlencoded",
                    "x-auth-token" to (token ?: "")
                )

                val response = RetrofitClient.apiService.placeBid(requestData)

                withContext(Dispatchers.Main) {
                    submitButton.isEnabled = true
                    submitButton.text = "Submit ($totalPoints Bids)"

                    // A successful response clears the list, refreshes the totals and balance,
                    // then closes the screen; a failure keeps everything so the user can retry.
                    val (success, message) = parseResult(response)
                    if (success) {
                        Toast.makeText(this@HalfSangamActivity, message ?: "Bids successfully placed!", Toast.LENGTH_LONG).show()
                        bids.clear()
                        bidsAdapter.notifyDataSetChanged()
                        updateTotals()
                        fetchBalance()
                        finish()
                    } else {
                        Toast.makeText(this@HalfSangamActivity, message ?: "Bid placement failed.", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                // Covers network and conversion errors; the exception message is shown to the user
                // as is.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    submitButton.isEnabled = true
                    submitButton.text = "Submit ($totalPoints Bids)"
                    Toast.makeText(this@HalfSangamActivity, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * A body that is not a Map, or a Map without a Boolean "success", counts as success with no
     * message. An HTTP error status always gives false with the status message.
     */
    private fun parseResult(response: retrofit2.Response<*>): Pair<Boolean, String?> {
        return if (response.isSuccessful) {
            val map = response.body() as? Map<*, *>
            val success = map?.get("success") as? Boolean ?: true
            val msg = map?.get("message") as? String
            Pair(success, msg)
        } else {
            Pair(false, "Failed: ${response.message()}")
        }
    }

    /**
     * The session field holds the display tag, "HS-OPEN" or "HS-CLOSE", set when the bid is added.
     */
    data class HalfSangamBid(val session: String, val digit: String, val panna: String, val points: Int)

    /**
     * Reads the activity's list directly rather than a copy, so it relies on the activity to call
     * the notify methods after each change.
     */
    class BidsAdapter(
        private val bids: List<HalfSangamBid>,
        private val onDeleteClick: (Int) -> Unit
    ) : RecyclerView.Adapter<BidsAdapter.BidViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_half_sangam_bid, parent, false)
            return BidViewHolder(view)
        }

        override fun onBindViewHolder(holder: BidViewHolder, position: Int) {
            val bid = bids[position]
            holder.sessionView.text = bid.session
            holder.digitView.text = bid.digit
            holder.pannaView.text = bid.panna
            holder.pointsView.text = bid.points.toString()
            // Passes the row's current position to the delete callback.
            holder.deleteIcon.setOnClickListener { onDeleteClick(holder.bindingAdapterPosition) }
        }

        override fun getItemCount(): Int = bids.size

        /**
         * Looks up the row views once per holder, so binding only sets text and the click
         * listener.
         */
        class BidViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val sessionView: TextView = itemView.findViewById(R.id.tvSession)
            val digitView: TextView = itemView.findViewById(R.id.tvDigit)
            val pannaView: TextView = itemView.findViewById(R.id.tvPanna)
            val pointsView: TextView = itemView.findViewById(R.id.tvPoints)
            val deleteIcon: ImageView = itemView.findViewById(R.id.ivDelete)
        }
    }
}
