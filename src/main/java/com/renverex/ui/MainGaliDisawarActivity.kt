/*
 * Shows the Gali Disawar games with each game's result for today and yesterday, its opening time,
 * open or closed status and the current bet rates. onCreate starts one IO coroutine that fetches
 * the games, then the rates, then the results, in that order, and only afterwards switches to the
 * main thread to fill the views and attach the adapter. fetchGaliDisawarResults fills the two
 * activity maps, which the adapter then reads by normalized game name. During binding the adapter
 * merges each game's own result with those maps, works out the market state and enables or
 * disables that row's play button.
 */
package com.renverex.ui

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renverex.R
import com.renverex.network.Game
import com.renverex.network.GameRateItem
import com.renverex.network.ResultItem
import com.renverex.network.RetrofitClient
import app.bidding.BaseActivity
import app.bidding.MarketState
import app.bidding.MarketTimeUtils
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap
import java.util.Locale
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainGaliDisawarActivity : BaseActivity() {

    lateinit var gamesList: RecyclerView
    lateinit var emptyView: TextView
    lateinit var singleDigitRateView: TextView
    lateinit var jodiRateView: TextView
    lateinit var jodiBulkRateView: TextView

    /**
     * Keyed by MarketTimeUtils.normalize of the game name and filled by indexResultsByGame;
     * resultsYesterday works the same way for the previous day.
     */
    val resultsToday = LinkedHashMap<String, ResultItem>()
    val resultsYesterday = LinkedHashMap<String, ResultItem>()
    /**
     * Today's and yesterday's date keys come from the Asia/Kolkata calendar, not the device's time
     * zone.
     */
    private val zoneId = ZoneId.of("Asia/Kolkata")
    private val dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_gali_disawar)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        singleDigitRateView = findViewById(R.id.tvRateSingleDigit)
        jodiRateView = findViewById(R.id.tvRateJodi)
        jodiBulkRateView = findViewById(R.id.tvRateJodiBulk)

        findViewById<View>(R.id.btnGaliResultHistory).setOnClickListener {
            MarketNavigation.openMarketResultDatePicker(this, MarketNavigation.MARKET_GALI)
        }
        findViewById<View>(R.id.btnGaliBidHistory).setOnClickListener {
            startActivity(Intent(this, WinningActivity::class.java).putExtra("extra_initial_section", "GALI_DISAWAR_BID"))
        }

        gamesList = findViewById(R.id.rvGaliGames)
        emptyView = findViewById(R.id.tvGaliEmpty)
        gamesList.layoutManager = LinearLayoutManager(this)

        // The three fetches run one after another, so the results maps are already filled when the
        // adapter is created and first binds; view updates must run on Main, hence the withContext
        // switch.
        lifecycleScope.launch(Dispatchers.IO) {
            val games = fetchGaliGames()
            val rates = fetchGameRates()
            fetchGaliDisawarResults(0)
            withContext(Dispatchers.Main) {
                // fetchGameRates always returns all three keys, falling back to defaults, so these
                // lookups are never null.
                singleDigitRateView.text = rates["single_digit"]
                jodiRateView.text = rates["jodi"]
                jodiBulkRateView.text = rates["jodi_bulk"]
                if (games.isEmpty()) {
                    emptyView.visibility = View.VISIBLE
                    gamesList.visibility = View.GONE
                } else {
                    emptyView.visibility = View.GONE
                    gamesList.visibility = View.VISIBLE
                    // The adapter holds references to the activity's own maps, not copies.
                    gamesList.adapter = GameListAdapter(games, resultsToday, resultsYesterday) { game ->
                        MarketNavigation.openGame(this@MainGaliDisawarActivity, game)
                    }
                }
            }
        }
    }

    /**
     * attempt starts at 0 and retries stop once it reaches maxAttempts, so there are at most four
     * tries in all; only a thrown exception causes a retry, while an unsuccessful response just
     * leaves that day's map empty.
     */
    suspend fun fetchGaliDisawarResults(attempt: Int) {
        val maxAttempts = 3
        try {
            val today = LocalDate.now(zoneId)
            val todayKey = today.format(dateFormatter)
            val yesterdayKey = today.minusDays(1).format(dateFormatter)
            // Clearing at the start of each try means a retry after a partial failure does not
            // keep a half-filled map from the earlier try.
            resultsToday.clear()
            resultsYesterday.clear()

            // Each day is requested separately with its ISO year-month-day key and a limit of 200
            // items.
            val todayResponse = RetrofitClient.apiService.getResults(
                mapOf("limit" to "200", "date" to todayKey)
            )
            if (todayResponse.isSuccessful && todayResponse.body()?.success == true) {
                indexResultsByGame(todayResponse.body()?.data?.results, resultsToday)
            }

            val yesterdayResponse = RetrofitClient.apiService.getResults(
                mapOf("limit" to "200", "date" to yesterdayKey)
            )
            if (yesterdayResponse.isSuccessful && yesterdayResponse.body()?.success == true) {
                indexResultsByGame(yesterdayResponse.body()?.data?.results, resultsYesterday)
            }
            return
        } catch (e: Exception) { }

        // Retried only after a failure.
        if (attempt >= maxAttempts) return
        // Waits 1.2 seconds before the next try; the recursion depth is bounded by maxAttempts.
        delay(1200)
        fetchGaliDisawarResults(attempt + 1)
    }

    /**
     * A null list counts as empty, and items whose normalized name is empty are skipped; when
     * several items share a key, the first one in API order is kept.
     */
    private fun indexResultsByGame(list: List<ResultItem>?, target: MutableMap<String, ResultItem>) {
        list.orEmpty().forEach { item ->
            val key = MarketTimeUtils.normalize(item.gameName)
            if (key.isNotEmpty() && !target.containsKey(key)) {
                target[key] = item
            }
        }
    }

    class GameListAdapter(
        private val games: List<Game>,
        private val resultsToday: Map<String, ResultItem>,
        private val resultsYesterday: Map<String, ResultItem>,
        @JvmField val onGameClick: (Game) -> Unit
    ) : RecyclerView.Adapter<GameListAdapter.SlotViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gali_disawar_slot, parent, false)
            return SlotViewHolder(view)
        }

        override fun getItemCount(): Int = games.size

        override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
            val game = games[position]
            // Normalized the same way as in indexResultsByGame so the map lookups match.
            val key = MarketTimeUtils.normalize(game.gameName)
            holder.gameNameView.text = game.gameName
            holder.openTimeView.text =
                holder.context.getString(R.string.gali_opens_at, game.openTime.trim())

            val apiResult = game.result
            val today = resultsToday[key]
            val yesterday = resultsYesterday[key]
            // Blank values and "-" count as no result.
            val openDigit = apiResult?.openDigit?.takeIf { it.isNotBlank() && it != "-" }
                ?: today?.openDigit?.takeIf { it.isNotBlank() && it != "-" }
            // Each digit is chosen on its own, game.result first and the today map second, so open
            // and close can come from different sources.
            val closeDigit = apiResult?.closeDigit?.takeIf { it.isNotBlank() && it != "-" }
                ?: today?.closeDigit?.takeIf { it.isNotBlank() && it != "-" }
            // Yesterday's digits come only from the yesterday map, never from game.result.
            val openYesterday = yesterday?.openDigit?.takeIf { it.isNotBlank() && it != "-" }
            val closeYesterday = yesterday?.closeDigit?.takeIf { it.isNotBlank() && it != "-" }

            // combineDigits yields null when there is no usable result, and the view then shows
            // the pending text.
            val todayResult = SlotViewHolder.combineDigits(openDigit, closeDigit)
            val yesterdayResult = SlotViewHolder.combineDigits(openYesterday, closeYesterday)

            // Only whether today has a result is derived here; the other arguments are fixed.
            val marketState = MarketTimeUtils.getMarketState(
                game,
                !todayResult.isNullOrBlank(),
                false,
                true
            )
            val statusText: String
            val statusColor: Int
            // Only MarketState.Closed shows the closed label; every other state is shown as open.
            if (marketState == MarketState.Closed) {
                statusText = holder.context.getString(R.string.gali_status_closed)
                statusColor = Color.parseColor("#B91C1C")
            } else {
                statusText = holder.context.getString(R.string.gali_status_open)
                statusColor = Color.parseColor("#16A34A")
            }
            holder.statusView.text = statusText
            holder.statusView.setTextColor(statusColor)

            holder.resultTodayView.text = todayResult
                ?: holder.context.getString(R.string.gali_result_pending)
            holder.resultYesterdayView.text = yesterdayResult
                ?: holder.context.getString(R.string.gali_result_pending)

            // A closed row is dimmed to 45 percent alpha and disabled, and its listener also
            // checks bidEnabled before opening the game.
            val bidEnabled = marketState != MarketState.Closed
            holder.playButton.alpha = if (bidEnabled) 1f else 0.45f
            holder.playButton.isEnabled = bidEnabled
            // The listener is set again on every bind because recycled holders keep the listener
            // from their previous game.
            holder.playButton.setOnClickListener {
                if (bidEnabled) onGameClick(game)
            }
        }

        class SlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Taken from the item view and used for the string resources during binding.
             */
            val context = view.context
            val gameNameView: TextView = view.findViewById(R.id.tvGameName)
            val openTimeView: TextView = view.findViewById(R.id.tvGaliOpenTime)
            val statusView: TextView = view.findViewById(R.id.tvSlotStatus)
            val resultTodayView: TextView = view.findViewById(R.id.tvSlotResultToday)
            val resultYesterdayView: TextView = view.findViewById(R.id.tvSlotResultYesterday)
            val playButton: View = view.findViewById(R.id.btnPlayGame)

            companion object {
                // Both parts present are joined, so open "4" and close "7" give "47"; a single
                // part counts only when it is already two characters, so close "47" alone gives
                // "47", while open "4" alone gives null.
                fun combineDigits(open: String?, close: String?): String? = when {
                    !open.isNullOrBlank() && !close.isNullOrBlank() -> open + close
                    !close.isNullOrBlank() && close.length == 2 -> close
                    !open.isNullOrBlank() && open.length == 2 -> open
                    else -> null
                }
            }
        }
    }

    /**
     * Tries the market_type query up to three times, then the segment query up to three times, and
     * returns an empty list if all six tries fail.
     */
    suspend fun fetchGaliGames(): List<Game> {
        val maxAttempts = 3
        for (attempt in 0 until maxAttempts) {
            try {
                val response = RetrofitClient.apiService.getGames(mapOf("market_type" to "galidesawar"))
                // A successful response with null games counts as a failure and moves on to the
                // next try.
                if (response.isSuccessful && response.body()?.success == true &&
                    response.body()?.data?.games != null
                ) {
                    // A non-null list is returned even when it is empty, so an empty list ends the
                    // search.
                    return response.body()!!.data!!.games
                }
            } catch (e: Exception) { }
            // The 800 ms pause comes between tries only, not after the last one.
            if (attempt < maxAttempts - 1) delay(800)
        }
        // Falls back to the segment endpoint when the market query yields nothing.
        for (attempt in 0 until maxAttempts) {
            try {
                // Same success test and retry pacing as the first loop.
                val response = RetrofitClient.apiService.getGameNameBySegment(3)
                if (response.isSuccessful && response.body()?.success == true &&
                    response.body()?.data?.games != null
                ) {
                    return response.body()!!.data!!.games
                }
            } catch (e: Exception) { }
            if (attempt < maxAttempts - 1) delay(800)
        }
        return emptyList()
    }

    /**
     * The defaults are returned when the response is unsuccessful, when it has no rates, or when
     * any exception is thrown.
     */
    suspend fun fetchGameRates(): Map<String, String> {
        val defaults = mapOf(
            "single_digit" to "10-100",
            "jodi" to "10-900",
            "jodi_bulk" to "10-900"
        )
        return try {
            val response = RetrofitClient.apiService.getGameRates(emptyMap())
            if (!response.isSuccessful || response.body()?.success != true) {
                return defaults
            }
            val rates = response.body()?.data?.rates ?: return defaults

            // Each candidate name is checked against all rates before the next name is tried,
            // matching on a lowercased substring.
            fun findRateItem(vararg names: String): GameRateItem? =
                names.firstNotNullOfOrNull { name ->
                    rates.firstOrNull { it.name.lowercase(Locale.getDefault()).contains(name) }
                }

            // A missing item gives "", which lets the callers fall back; commas are removed from
            // win, so bet "10" and win "1,000" give "10-1000".
            fun formatRate(item: GameRateItem?): String {
                if (item == null) return ""
                val win = item.win.replace(",", "")
                return "${item.bet}-$win"
            }

            val singleDigit = formatRate(findRateItem("single digit", "singledigit"))
                .ifEmpty { defaults["single_digit"]!! }
            // If no explicit jodi digit entry exists, any rate whose name contains "jodi" but not
            // "bulk" is used.
            val jodi = formatRate(findRateItem("jodi digit", "jodidigit")
                ?: rates.firstOrNull {
                    it.name.lowercase(Locale.getDefault()).let { n -> n.contains("jodi") && !n.contains("bulk") }
                })
                .ifEmpty { defaults["jodi"]!! }
            // The bulk rate falls back to the jodi value just computed, not to its own default.
            val jodiBulk = formatRate(findRateItem("jodi bulk", "jodibulk"))
                .ifEmpty { jodi }

            mapOf(
                "single_digit" to singleDigit,
                "jodi" to jodi,
                "jodi_bulk" to jodiBulk
            )
        } catch (e: Exception) {
            defaults
        }
    }
}
