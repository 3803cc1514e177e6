/*
 * Lets the user build a list of full-sangam bids (an open panna, a close panna and a point amount
 * each) for one market and submit them together. onCreate reads the market details from the
 * intent, binds the views, and creates an adapter that shares the activity's own bids list. Adding
 * or deleting a bid changes that list, notifies the adapter and calls updateTotals. Submission
 * checks the total against walletBalance, which fetchBalance fills in asynchronously; until it
 * returns the balance is 0, so any non-empty list is rejected. The open time from the intent
 * drives both the session check and the countdown.
 */
package com.renverex.ui

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.BaseActivity
import app.bidding.SessionCountdownTimer
import app.bidding.applyActivityTheme
import com.renverex.R
import com.renverex.network.BidBatchApi
import com.renverex.network.RetrofitClient
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FullSangamActivity : BaseActivity() {
    /**
     * Set from the intent, shown uppercased in the header, and sent as game_type in every bid
     * payload.
     */
    private var gameType: String = ""
    private var marketName: String = ""
    /**
     * Expected in "hh:mm a" form such as "03:30 pm"; it is uppercased before parsing. The empty
     * default makes parsing throw, so isOpenSession returns false.
     */
    private var openTime: String = ""
    private var countDownTimer: CountDownTimer? = null
    /**
     * Whole rupees, truncated from the fetched balance; stays 0 until fetchBalance succeeds.
     */
    private var walletBalance: Int = 0
    
    // Views
    private lateinit var backButton: ImageView
    private lateinit var gameNameView: TextView
    private lateinit var marketNameView: TextView
    lateinit var tvTimer: TextView
    private lateinit var dateView: TextView
    lateinit var openPannaInput: EditText
    lateinit var closePannaInput: EditText
    lateinit var pointsInput: EditText
    private lateinit var addButton: Button
    private lateinit var bidsRecyclerView: RecyclerView
    private lateinit var emptyBidsView: TextView
    private lateinit var totalBidsView: TextView
    private lateinit var totalPointsView: TextView
    private lateinit var walletBalanceView: TextView
    private lateinit var submitButton: Button

    /**
     * The same list instance is handed to BidsAdapter, so the adapter reads additions and removals
     * directly; each change must be followed by a notify call to show up.
     */
    @JvmField val bids = ArrayList<FullSangamBid>()
    lateinit var bidsAdapter: BidsAdapter

    /**
     * Pannas are kept as trimmed text with no length or digit checks; points are always positive
     * because the add handler rejects zero or less.
     */
    data class FullSangamBid(
        val openPanna: String,
        val closePanna: String,
        val points: Int
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_sangam)

        // Game details from intent
        val gameId = intent.getIntExtra("game_id", 0)
        gameType = intent.getStringExtra("game_type") ?: "Full Sangam"
        marketName = intent.getStringExtra("game_name") ?: "Market"
        openTime = intent.getStringExtra("open_time") ?: ""
        val closeTime = intent.getStringExtra("close_time") ?: ""

        // Initialize views
        backButton = findViewById(R.id.btnBack)
        gameNameView = findViewById(R.id.tvGameName)
        marketNameView = findViewById(R.id.tvMarketName)
        tvTimer = findViewById(R.id.tvTimer)
        dateView = findViewById(R.id.tvDate)
        openPannaInput = findViewById(R.id.etOpenPanna)
        closePannaInput = findViewById(R.id.etClosePanna)
        pointsInput = findViewById(R.id.etPoints)
        addButton = findViewById(R.id.btnAdd)
        bidsRecyclerView = findViewById(R.id.rvBids)
        emptyBidsView = findViewById(R.id.tvEmptyBids)
        totalBidsView = findViewById(R.id.tvTotalBids)
        totalPointsView = findViewById(R.id.tvTotalPoints)
        walletBalanceView = findViewById(R.id.tvWalletBalance)
        submitButton = findViewById(R.id.btnSubmit)

        // Setup header
        gameNameView.text = gameType.uppercase(Locale.getDefault())
        marketNameView.text = marketName
        val sdf = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        dateView.text = sdf.format(Date())

        // Apply theme
        applyActivityTheme(this)

        // Back button
        backButton.setOnClickListener {
            finish()
        }

        // Setup bids adapter
        bidsAdapter = BidsAdapter(bids) { position ->
            bids.removeAt(position)
            bidsAdapter.notifyDataSetChanged()
            updateTotals()
        }
        bidsRecyclerView.layoutManager = LinearLayoutManager(this)
        bidsRecyclerView.adapter = bidsAdapter

        // Add button
        addButton.setOnClickListener {
            // Inputs are trimmed, so whitespace-only entries count as empty.
            val open = openPannaInput.text.toString().trim()
            val close = closePannaInput.text.toString().trim()
            val pointsText = pointsInput.text.toString().trim()

            if (open.isEmpty() || close.isEmpty() || pointsText.isEmpty()) {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            // Null for non-numeric text or values beyond Int range, for example "abc" or
            // "99999999999".
            val points = pointsText.toIntOrNull()
            if (points == null || points <= 0) {
                Toast.makeText(this, "Please enter valid points", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            val bid = FullSangamBid(open, close, points)
            bids.add(bid)
            bidsAdapter.notifyDataSetChanged()

            // Clear inputs
            openPannaInput.text.clear()
            closePannaInput.text.clear()
            pointsInput.text.clear()
            openPannaInput.requestFocus()

            updateTotals()
        }

        // Submit button
        submitButton.setOnClickListener {
            if (bids.isEmpty()) {
                Toast.makeText(this, "No bids to submit", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Calculate total points
            val totalPoints = bids.sumOf { it.points }
            if (totalPoints > walletBalance) {
                Toast.makeText(
                    this,
                    "Insufficient balance! Total: $totalPoints, Balance: $walletBalance",
                    Toast.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }

            // Read from the same preferences file fetchBalance uses; null means no mobile was
            // stored.
            val mobile = getSharedPreferences("laxmi777_prefs", Context.MODE_PRIVATE).getString("user_mobile", null)
            if (mobile == null) {
                Toast.makeText(this, "Missing user mobile, please re-login", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Each bid carries both pannas for the open session: one bid goes through placeBid,
            // several through one batch.
            val payload = bids.map {
                mapOf("game_type" to gameType, "session" to "open", "open_panna" to it.openPanna,
                    "close_panna" to it.closePanna, "amount" to it.points)
            }
            // Disabled while the request runs so repeated taps don't resend the bids; both result
            // paths re-enable it on the main thread.
            submitButton.isEnabled = false
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // A single bid gets mobile and game_name merged into its map, because plus
                    // returns a new map; the batch path passes them to BidBatchApi.post as
                    // separate arguments.
                    val response = if (payload.size == 1) {
                        RetrofitClient.apiService.placeBid(payload[0] + mapOf("mobile" to mobile, "game_name" to marketName))
                    } else {
                        BidBatchApi.post(mobile, marketName, payload)
                    }
                    // Network or parsing exceptions skip this and land in the catch block below.
                    val (success, message) = toSuccessResult(response)
                    withContext(Dispatchers.Main) {
                        submitButton.isEnabled = true
                        if (success) {
                            Toast.makeText(this@FullSangamActivity, message ?: "Bids placed successfully!", Toast.LENGTH_LONG).show()
                            // The activity closes only on success; on failure the bids stay listed
                            // so the user can retry.
                            finish()
                        } else {
                            Toast.makeText(this@FullSangamActivity, message ?: "Failed to place bid", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        submitButton.isEnabled = true
                        Toast.makeText(this@FullSangamActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        // Check session
        if (!isOpenSession()) {
            Toast.makeText(
                this,
                "Full Sangam requires Open session. Market is closed for Full Sangam.",
                Toast.LENGTH_LONG
            ).show()
            finish()
        }

        // Start timer
        countDownTimer?.cancel()
        try {
            val formatter = java.time.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH)
            val now = java.time.LocalTime.now()
            val target = java.time.LocalTime.parse(openTime.uppercase(), formatter)
            // For example, now 14:00 and target 15:30 give 90 minutes, which is 5,400,000 ms.
            // LocalTime carries no date, so a time already past today comes out negative.
            val duration = java.time.Duration.between(now, target)

            if (duration.isNegative) {
                tvTimer.text = "00:00:00"
                // Same red as the over-balance total colour.
                tvTimer.setTextColor(0xFFF44336.toInt())
            } else {
                val millis = duration.toMillis()
                // The timer receives the remaining milliseconds and this activity.
                countDownTimer = SessionCountdownTimer(millis, this).apply { start() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse failure shows zeros but leaves the text colour unchanged.
            tvTimer.text = "00:00:00"
        }

        // Load wallet balance
        fetchBalance()
    }

    // Reads "success" (default true) and "message" from a map body
    private fun toSuccessResult(response: Response<*>): Pair<Boolean, String?> {
        // A body that isn't a Map casts to null, giving success true with a null message, so
        // callers show their default text. A non-2xx response gives false with the HTTP status
        // message.
        return if (response.isSuccessful) {
            val body = response.body() as? Map<*, *>
            val success = (body?.get("success") as? Boolean) ?: true
            val message = body?.get("message") as? String
            Pair(success, message)
        } else {
            Pair(false, "Failed: ${response.message()}")
        }
    }

    private fun fetchBalance() {
        val sharedPref = getSharedPreferences("laxmi777_prefs", Context.MODE_PRIVATE)
        // With no stored mobile, no request is made and walletBalance stays 0.
        val mobile = sharedPref.getString("user_mobile", null) ?: return

        // Tied to lifecycleScope, so the request is cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile.trim()))
                if (response.isSuccessful) {
                    val balanceResponse = response.body()
                    if (balanceResponse?.success == true) {
                        // Commas are removed so "1,250.50" parses to 1250.5; non-numeric or
                        // missing values become 0.0.
                        val balanceStr = balanceResponse.data?.balance?.replace(",", "")
                        val balance = balanceStr?.toDoubleOrNull() ?: 0.0
                        // Truncated, so 1250.5 becomes 1250 here while the label shows ₹1250.50.
                        // The totals colour is only recomputed on the next add or delete.
                        walletBalance = balance.toInt()

                        // Update UI
                        withContext(Dispatchers.Main) {
                            // String.format uses the default locale, so the decimal separator
                            // follows device settings.
                            walletBalanceView.text = "₹${String.format("%.2f", balance)}"
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs after every add and delete; it reads walletBalance as it is at that moment.
     */
    fun updateTotals() {
        totalBidsView.text = bids.size.toString()
        val totalPoints = bids.sumOf { it.points }
        totalPointsView.text = totalPoints.toString()

        // Update color based on balance
        val color = if (totalPoints > walletBalance) {
            // Red marks a total that would fail the submit balance check.
            0xFFF44336.toInt() // Red if insufficient
        } else {
            0xFF000000.toInt() // Black normally
        }
        totalPointsView.setTextColor(color)

        // Show/hide empty view
        if (bids.isEmpty()) {
            emptyBidsView.visibility = View.VISIBLE
            bidsRecyclerView.visibility = View.GONE
        } else {
            emptyBidsView.visibility = View.GONE
            bidsRecyclerView.visibility = View.VISIBLE
        }
    }

    // True while the current time is before the open time
    fun isOpenSession(): Boolean {
        // LocalTime ignores the date, so any time after midnight and before the open time counts
        // as open.
        return try {
            val formatter = java.time.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH)
            val now = java.time.LocalTime.now()
            val target = java.time.LocalTime.parse(openTime.uppercase(), formatter)
            now.isBefore(target)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so it doesn't keep ticking after the activity is gone.
        countDownTimer?.cancel()
    }

    // Bids Adapter
    inner class BidsAdapter(
        private val bids: List<FullSangamBid>,
        private val onItemClick: (Int) -> Unit
    ) : RecyclerView.Adapter<BidsAdapter.BidViewHolder>() {

        /**
         * Looks up the four row views once per holder, so rebinding only sets text and listeners.
         */
        inner class BidViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val openPannaText: TextView = view.findViewById(R.id.tvOpenPanna)
            val closePannaText: TextView = view.findViewById(R.id.tvClosePanna)
            val pointsText: TextView = view.findViewById(R.id.tvPoints)
            val deleteButton: ImageView = view.findViewById(R.id.ivDelete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_full_sangam_bid, parent, false)
            return BidViewHolder(view)
        }

        override fun onBindViewHolder(holder: BidViewHolder, position: Int) {
            val bid = bids[position]

            holder.openPannaText.text = bid.openPanna
            holder.closePannaText.text = bid.closePanna
            holder.pointsText.text = bid.points.toString()

            // The listener is replaced on each bind, so it always reports the position from the
            // latest bind.
            holder.deleteButton.setOnClickListener {
                onItemClick(position)
            }
        }

        /**
         * Reads the shared list, so the count follows the activity's additions and removals.
         */
        override fun getItemCount(): Int = bids.size
    }
}
