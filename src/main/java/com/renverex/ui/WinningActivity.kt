/*
 * Shows one day's bid history or win history. onCreate inflates the layout into the base page's
 * content container and wires the bid/win toggle, the date picker and the result filter, and each
 * of these calls loadResults. loadResults reads the toggle, filter and resultDate, shows the
 * spinner, and starts a bid or win fetch object on the IO dispatcher with this activity. bidRows,
 * winRows and the update, error and onLoadFinished hooks are public so code outside the class can
 * fill and show them. HistoryAdapter binds either row type into one shared item layout.
 */
package com.renverex.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.DateSetListener
import app.prefs.UserSessionStore
import com.renverex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * My bids (bid_history) and win history (win_loss_history) for one day. extra_initial_section
 * "STARLINE_WIN" / "GALI_DISAWAR_WIN" opens the win section, anything else the bid section.
 * Filter codes: bids 0 placed, 1 won, 2 lost; wins the same plus 3; -1 keeps every row.
 */
class WinningActivity : BasePageActivity() {
    override val titleText = "My Bids"
    override val subtitle = "Your bids and wins by day"
    override val checkedNavId = View.NO_ID
    override val bottomItemId = R.id.bottom_winning

    /**
     * Kept unsorted; updateBidList sorts a copy newest first by timestampMs.
     */
    var bidRows: List<BidRow> = emptyList()
    var winRows: List<WinRow> = emptyList()
    /**
     * The chosen day, today at start; it is public so code outside the class can set it.
     */
    @JvmField val resultDate: Calendar = Calendar.getInstance()
    /**
     * True selects win history; it is set from the intent and by the two toggle buttons.
     */
    private var showWins = false
    /**
     * -1 means no filter; 0, 1 and 2 come from the placed, won and lost radio buttons.
     */
    private var filter = -1
    private lateinit var tvResultDate: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvEmpty: TextView
    private lateinit var rvHistory: RecyclerView
    private lateinit var btnBidHistory: Button
    private lateinit var btnWinHistory: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any extra ending in "_WIN" opens wins. A missing extra gives null, which is not equal to
        // true, so the screen starts on bids.
        showWins = intent.getStringExtra("extra_initial_section")?.endsWith("_WIN") == true
        // Without a content container the screen is left unbuilt and its lateinit views stay
        // unset.
        val container = contentContainer ?: return
        // Clears whatever the base page put there, so only this layout shows.
        container.removeAllViews()
        val view = LayoutInflater.from(this).inflate(R.layout.activity_winning, container, false)
        container.addView(view)
        tvResultDate = view.findViewById(R.id.tvResultDate)
        progressBar = view.findViewById(R.id.progressBar)
        tvEmpty = view.findViewById(R.id.tvEmpty)
        rvHistory = view.findViewById(R.id.rvHistory)
        btnBidHistory = view.findViewById(R.id.btnBidHistory)
        btnWinHistory = view.findViewById(R.id.btnWinHistory)
        rvHistory.layoutManager = LinearLayoutManager(this)
        btnBidHistory.setOnClickListener { showWins = false; loadResults() }
        btnWinHistory.setOnClickListener { showWins = true; loadResults() }
        tvResultDate.setOnClickListener {
            DatePickerDialog(this, DateSetListener(this, 1), resultDate.get(Calendar.YEAR),
                resultDate.get(Calendar.MONTH), resultDate.get(Calendar.DAY_OF_MONTH)).show()
        }
        // Any checked id other than the three named buttons resets the filter to -1.
        view.findViewById<RadioGroup>(R.id.rgFilter).setOnCheckedChangeListener { _, id ->
            filter = when (id) { R.id.rbPlaced -> 0; R.id.rbWon -> 1; R.id.rbLost -> 2; else -> -1 }
            loadResults()
        }
        loadResults()
    }

    override fun onRefreshRequested() {
        super.onRefreshRequested()
        loadResults()
    }

    fun loadResults() {
        // With no stored mobile nothing loads and the spinner stays as it was.
        val mobile = UserSessionStore(this).userMobile ?: return
        // The button for the section already shown is disabled, so it cannot trigger a reload of
        // the same section.
        btnBidHistory.isEnabled = showWins
        btnWinHistory.isEnabled = !showWins
        tvResultDate.text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(resultDate.time)
        progressBar.visibility = View.VISIBLE
        // Locale.US keeps the request date in ASCII digits whatever the device locale, while the
        // label above follows the device locale.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(resultDate.time)
        // Copied into a local so a later toggle tap cannot change which fetch this launch runs.
        val wins = showWins
        // For wins, filter 0, 1 and 2 become codes 3, 4 and 5; for bids they stay 0, 1 and 2; -1
        // passes through unchanged either way.
        val code = if (filter < 0) -1 else if (wins) filter + 3 else filter
        lifecycleScope.launch(Dispatchers.IO) {
            if (wins) FetchWinHistoryCoroutine(mobile, date, this@WinningActivity, code).fetch()
            else FetchBidHistoryCoroutine(mobile, date, this@WinningActivity, code).fetch()
        }
    }

    /**
     * Sorts newest first; if bidRows is empty, the empty text shows instead of rows.
     */
    fun updateBidList() = showRows(bidRows.sortedByDescending { it.timestampMs }, "No bids for this day")

    fun updateWinList() = showRows(winRows.sortedByDescending { it.sortKey }, "No results for this day")

    fun showError(message: String) {
        showToast(message)
        showRows(emptyList(), message)
    }

    /**
     * Sets a new adapter on each call; the empty text is always set but is visible only when rows
     * is empty.
     */
    private fun showRows(rows: List<Any>, emptyText: String) {
        rvHistory.adapter = HistoryAdapter(rows)
        tvEmpty.text = emptyText
        tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    private class HistoryAdapter(private val rows: List<Any>) : RecyclerView.Adapter<HistoryAdapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val game: TextView = view.findViewById(R.id.tvGame)
            val details: TextView = view.findViewById(R.id.tvDetails)
            val digits: TextView = view.findViewById(R.id.tvDigits)
            val time: TextView = view.findViewById(R.id.tvWhen)
            val result: TextView = view.findViewById(R.id.tvResult)
            val amounts: TextView = view.findViewById(R.id.tvAmounts)
        }

        /**
         * Both row types inflate the same item_bid_history layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bid_history, parent, false))

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // A row of any other type leaves the holder's views as they were.
            when (val row = rows[position]) {
                is BidRow -> {
                    holder.game.text = row.game
                    // Blank parts are dropped, so a bet type with a blank session shows alone,
                    // with no separator.
                    holder.details.text = listOf(row.betType, row.session).filter { it.isNotBlank() }.joinToString(" • ")
                    holder.digits.text = row.digits
                    holder.time.text = "${row.bidDate} ${row.bidTime}".trim()
                    holder.result.text = row.result
                    holder.result.setTextColor(row.resultColor)
                    holder.result.setBackgroundResource(row.pillBg)
                    // The won amount appears only above zero; for example, amount "100" with
                    // winAmount 0.0 shows "₹100".
                    holder.amounts.text = if (row.winAmount > 0) "₹${row.amount} • Won ₹${row.winAmount}" else "₹${row.amount}"
                }
                is WinRow -> {
                    holder.game.text = row.game
                    holder.details.text = listOf(row.betType, row.session).filter { it.isNotBlank() }.joinToString(" • ")
                    holder.digits.text = "Bid ₹${row.bidAmt} • Win ₹${row.winAmt}"
                    holder.time.text = row.timestamp
                    holder.result.text = row.status
                    // Won and Lost use fixed colour ints and anything else uses the theme body
                    // colour; the pill background on the next line follows the same three cases.
                    holder.result.setTextColor(if (isWonWin(row)) -15293622 else if (row.status == "Lost") -2349530 else holder.itemView.context.getColor(R.color.theme_text_body))
                    holder.result.setBackgroundResource(if (isWonWin(row)) R.drawable.pill_green else if (row.status == "Lost") R.drawable.pill_red else R.drawable.pill_grey)
                    holder.amounts.text = "₹${row.winAmt}"
                }
            }
        }
    }

    data class BidRow(
        val game: String, val betType: String, val session: String, val digits: String, val amount: String,
        val winAmount: Double, val result: String, val resultColor: Int, val pillBg: Int,
        val bidDate: String, val bidTime: String, val timestampMs: Long
    )

    data class WinRow(
        val game: String, val betType: String, val session: String, val bidAmt: String, val winAmt: String,
        val status: String, val timestamp: String, val sortKey: Long
    )

    companion object {
        fun onLoadFinished(activity: WinningActivity) {
            activity.progressBar.visibility = View.GONE
        }

        /**
         * Exact, case-sensitive match, so "won" does not count.
         */
        fun isWonBid(row: BidRow) = row.result == "Won"

        fun isLostBid(activity: WinningActivity, row: BidRow) = row.result == "Lost"

        fun isWonWin(row: WinRow) = row.status == "Won"

        fun isLostWin(activity: WinningActivity, row: WinRow) = row.status == "Lost"
    }
}
