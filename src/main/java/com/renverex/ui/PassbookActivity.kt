/*
 * Shows the wallet passbook for one chosen day. onCreate inserts a header row directly above the
 * inherited recycler view, with back and forward arrows and a tappable date label, then calls
 * fetchBalance. fetchBalance asks the API for the wallet balance using the stored mobile number.
 * On success it updates the balance text and launches FundHistoryCoroutine on IO with the selected
 * day and the parsed passbook balance. A date change or a swipe refresh clears rowBuffer and rows
 * before fetching again, and PassbookAdapter draws PassbookRow items with a one-time staggered
 * entrance animation.
 */
package com.renverex.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bidding.fundHistoryCoroutine
import com.renverex.R
import com.renverex.network.RetrofitClient
import app.prefs.UserSessionStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PassbookActivity : BasePageActivity() {
    override val titleText = "Passbook"
    override val subtitle = "All credits, debits and bids."
    override val checkedNavId = R.id.nav_passbook
    override val bottomItemId = R.id.bottom_passbook
    override val emptyStateSubtitleRes: Int = R.string.empty_state_passbook_subtitle
    private lateinit var tvDateLabel: TextView
    /**
     * Keeps the header from being added twice; it becomes true only after the row is actually
     * inserted into the container.
     */
    private var headerInserted = false
    /**
     * Stagger delays repeat every 25 positions, so the start delay never exceeds 24 * 55 = 1320 ms
     * however long the list is.
     */
    private val maxStaggerItems = 25
    var adapter: PassbookAdapter? = null
    var rows: List<PassbookRow> = emptyList()
    /**
     * Emptied together with rows before every refetch, on refresh and on date change alike.
     */
    val rowBuffer = arrayListOf<PassbookRow>()
    private lateinit var prefManager: UserSessionStore
    /**
     * Starts at the moment the activity is created and is changed in place by the arrows and the
     * date picker; fetchBalance reads it at response time.
     */
    @JvmField val selectedDate: Calendar = Calendar.getInstance()
    /**
     * Also used to compare calendar days in onDateChanged, since equal yyyy-MM-dd strings mean the
     * same day whatever the time of day.
     */
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val displayDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = UserSessionStore(this)

        if (!headerInserted) {
            // If the recycler view's parent is not a ViewGroup, no header is added, headerInserted
            // stays false, and the balance is still fetched.
            val contentContainer = rvTransactions.parent as? ViewGroup
            if (contentContainer != null) {
                // Inserting at the recycler view's own index places the header directly above it
                // and pushes the list down.
                val idx = contentContainer.indexOfChild(rvTransactions)
                // Converts dp to pixels; at density 2.0 the 16 dp side padding becomes 32 px.
                val density = resources.displayMetrics.density

                val headerRow = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    setPadding(
                        (16 * density).toInt(), (10 * density).toInt(),
                        (16 * density).toInt(), (6 * density).toInt()
                    )
                }

                val prevButton = TextView(this).apply {
                    text = "◀"
                    textSize = 18f
                    setPadding((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), (8 * density).toInt())
                    setTextColor(-0xf26b78)
                    setOnClickListener {
                        // Calendar.add rolls over month and year boundaries, so stepping back from
                        // 1 March lands on the last day of February.
                        selectedDate.add(Calendar.DAY_OF_MONTH, -1)
                        onDateChanged()
                    }
                }
                headerRow.addView(prevButton)

                tvDateLabel = TextView(this).apply {
                    text = "Today, ${displayDateFormat.format(selectedDate.time)}"
                    textSize = 15f
                    setTextColor(getColor(R.color.theme_text_primary))
                    setTypeface(null, Typeface.BOLD)
                    gravity = android.view.Gravity.CENTER
                    // Zero width with weight 1 lets the label fill all the space between the two
                    // arrows.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    setOnClickListener {
                        // The picker's month is zero-based like Calendar.MONTH, so values pass
                        // straight between selectedDate and the dialog in both directions.
                        DatePickerDialog(
                            this@PassbookActivity,
                            { _, year, month, day ->
                                selectedDate.set(year, month, day)
                                onDateChanged()
                            },
                            selectedDate.get(Calendar.YEAR),
                            selectedDate.get(Calendar.MONTH),
                            selectedDate.get(Calendar.DAY_OF_MONTH)
                        ).show()
                    }
                }
                headerRow.addView(tvDateLabel)

                val nextButton = TextView(this).apply {
                    text = "▶"
                    textSize = 18f
                    setPadding((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), (8 * density).toInt())
                    setTextColor(-0xf26b78)
                    setOnClickListener {
                        if (isoDateFormat.format(selectedDate.time) < isoDateFormat.format(Calendar.getInstance().time)) {
                            selectedDate.add(Calendar.DAY_OF_MONTH, 1)
                            onDateChanged()
                        }
                    }
                }
                headerRow.addView(nextButton)

                contentContainer.addView(headerRow, idx)
                headerInserted = true
            }
        }
        fetchBalance()
    }

    /**
     * Drops the accumulated rows and fetches again for the same selected date.
     */
    override fun onRefreshRequested() {
        rowBuffer.clear()
        rows = emptyList()
        fetchBalance()
    }


    private fun fetchBalance() {
        // Without a stored mobile number no request is made, and the refresh spinner stops.
        val mobile = prefManager.userMobile ?: run { swipeRefresh.isRefreshing = false; return }
        // The network call runs on IO, and every view update switches to Main through withContext.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                withContext(Dispatchers.Main) {
                    // Both the HTTP status and the body's success flag must hold; otherwise the
                    // only visible effect is stopping the refresh spinner.
                    if (response.isSuccessful && response.body()?.success == true) {
                        val balanceData = response.body()?.data
                        updateBalanceText(balanceData?.balance)
                        // Thousands separators are stripped before parsing, so "1,250.50" becomes
                        // 1250.5; a null or unparsable value becomes 0.0.
                        val passbookBalance: Double = balanceData?.passbookBalance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                        // The day is formatted when the response arrives, so it reflects
                        // selectedDate at that moment rather than when the request started.
                        val currentDate = isoDateFormat.format(selectedDate.time)
                        // fundHistoryCoroutine runs in its own IO coroutine and gets the mobile,
                        // the day string and the starting balance.
                        lifecycleScope.launch(Dispatchers.IO) { fundHistoryCoroutine(mobile, currentDate, passbookBalance) }
                    }
                    // Runs on both the success and the failure branch, so the spinner always stops
                    // once a response arrives.
                    swipeRefresh.isRefreshing = false
                }
            } catch (e: Exception) {
                // Any exception, including network failures, only stops the spinner; nothing is
                // shown to the user.
                withContext(Dispatchers.Main) { swipeRefresh.isRefreshing = false }
            }
        }
    }

    fun onDateChanged() {
        // Compares formatted day strings, so the time of day held in either calendar plays no
        // part.
        val isToday = isoDateFormat.format(selectedDate.time) == isoDateFormat.format(Calendar.getInstance().time)
        tvDateLabel.text = if (isToday) {
            "Today, ${displayDateFormat.format(selectedDate.time)}"
        } else {
            displayDateFormat.format(selectedDate.time)
        }
        rowBuffer.clear()
        rows = emptyList()
        // Tells any existing adapter that its data changed, so the old day's rows disappear before
        // the new fetch completes.
        adapter?.notifyDataSetChanged()
        fetchBalance()
    }

    /**
     * Binds directly from the list it is given, so changes to that list appear only after a notify
     * call.
     */
    inner class PassbookAdapter(private val items: ArrayList<PassbookRow>) :
        RecyclerView.Adapter<PassbookAdapter.RowViewHolder>() {
        /**
         * Highest position animated so far; a row animates only the first time scrolling reaches
         * it, and scrolling back up replays nothing.
         */
        private var lastAnimatedPosition = -1

        inner class RowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val strip: View = itemView.findViewById(R.id.viewStrip)
            val iconBg: View = itemView.findViewById(R.id.viewIconBg)
            val iconText: TextView = itemView.findViewById(R.id.tvIcon)
            val titleText: TextView = itemView.findViewById(R.id.tvTitle)
            val timeText: TextView = itemView.findViewById(R.id.tvTime)
            val typeText: TextView = itemView.findViewById(R.id.tvType)
            val prevBalanceText: TextView = itemView.findViewById(R.id.tvPrevBalance)
            val amountText: TextView = itemView.findViewById(R.id.tvTxnAmount)
            val currBalanceText: TextView = itemView.findViewById(R.id.tvCurrentBalance)

            /**
             * Uses the default locale, so 1250.5 becomes "1250.50", or "1250,50" in locales that
             * use a decimal comma.
             */
            @SuppressLint("DefaultLocale")
            fun formatAmount(amount: Double): String = String.format("%.2f", amount)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_passbook_entry, parent, false)
            return RowViewHolder(view)
        }

        override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
            val row = items[position]
            // Status is compared case-insensitively, so "SUCCESS" and "Success" both count as
            // successful.
            val isSuccess = row.status.lowercase(Locale.ROOT) == "success"

            when {
                row.isCredit -> {
                    holder.strip.setBackgroundColor(-0xe95cb6)
                    holder.iconBg.setBackgroundResource(R.drawable.theme_passbook_icon_ring_credit)
                    holder.iconText.text = "+"
                    holder.iconText.setTextColor(-0xe95cb6)
                }
                else -> {
                    holder.strip.setBackgroundColor(-0x23d9da)
                    holder.iconBg.setBackgroundResource(R.drawable.theme_passbook_icon_ring_debit)
                    holder.iconText.text = "−"
                    holder.iconText.setTextColor(-0x23d9da)
                }
            }

            // A non-successful row shows its status after the title, for example "Deposit
            // (pending)".
            holder.titleText.text = if (isSuccess) row.title else "${row.title} (${row.status})"
            holder.timeText.text = "${row.date} • ${row.time}"
            holder.typeText.text = row.type
            holder.prevBalanceText.text = "₹${holder.formatAmount(row.prevBalance)}"
            holder.currBalanceText.text = "₹${holder.formatAmount(row.currBalance)}"

            // Show amount or empty with color
            val amountDisplay = if (isSuccess) {
                (if (row.isCredit) "+₹" else "-₹") + holder.formatAmount(row.amount)
            } else ""
            // A non-successful row shows no amount; a successful credit of 100.0 shows "+₹100.00".
            holder.amountText.text = amountDisplay
            // Only a successful credit gets the credit colour; a failed credit is coloured like a
            // debit.
            holder.amountText.setTextColor(if (row.isCredit && isSuccess) -0xe95cb6 else -0x23d9da)

            if (position > lastAnimatedPosition) {
                lastAnimatedPosition = position
                val target: View = holder.itemView
                target.alpha = 0f
                // Even positions slide in from the left and odd ones from the right, by 50 px
                // rather than dp.
                val startX = if (position % 2 == 0) -50f else 50f
                target.translationX = startX
                target.scaleX = 0.9f
                target.scaleY = 0.9f
                // For example, position 30 gives 30 % 25 = 5, so that row starts after 5 * 55 =
                // 275 ms.
                val delay = (position % maxStaggerItems) * 55L

                val set = AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(target, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(target, "translationX", target.translationX, 0f),
                        ObjectAnimator.ofFloat(target, "scaleX", 0.9f, 1f),
                        ObjectAnimator.ofFloat(target, "scaleY", 0.9f, 1f)
                    )
                    duration = 450
                    startDelay = delay
                    // A tension of 1.1 lets each row slightly overshoot its final size and
                    // position before settling.
                    interpolator = OvershootInterpolator(1.1f)
                }
                set.start()
            }
        }
        override fun getItemCount(): Int = items.size
    }

    /**
     * One passbook line, holding the amount plus the balance before and after it, and a status
     * that controls how the adapter shows it.
     */
    data class PassbookRow(
        val title: String,
        val amount: Double,
        val isCredit: Boolean,
        val type: String,
        val date: String,
        val time: String,
        val prevBalance: Double,
        val currBalance: Double,
        val status: String
    )

    companion object {
        /**
         * Gets the game name from a title that starts with "Game " (case-insensitive, five
         * characters skipped). It cuts at " (" first, then at the first space. "Game Alpha (Open)"
         * and "Game Alpha Close" both give "Alpha". A blank title, a title without the prefix, or
         * a title that is only "Game " gives null.
         */
        @JvmStatic
        fun parseGameName(title: String): String? {
            if (title.isBlank()) return null
            if (title.startsWith("Game ", true)) {
                val core = title.substring(5)
                val parenIndex = core.indexOf(" (")
                // The index must be greater than zero, so a title like "Game  X" with a space
                // right after the prefix skips both cuts and returns the trimmed "X".
                if (parenIndex > 0) return core.substring(0, parenIndex).trim()
                val spaceIndex = core.indexOf(" ")
                if (spaceIndex > 0) return core.substring(0, spaceIndex).trim()
                return core.trim().ifBlank { null }
            }
            return null
        }
    }
}
