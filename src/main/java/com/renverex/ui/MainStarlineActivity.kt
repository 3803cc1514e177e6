/*
 * Loads the starline game list, the bid-to-win rates and recent results from the API on a
 * background coroutine, then fills the screen on the main thread. The three fetches run one after
 * another, and the results fetch fills the shared resultsByName map before the adapter that reads
 * it is built. Each fetch retries and then falls back instead of failing: default rates, an empty
 * game list, or whatever the results map already holds. While binding each row, the adapter
 * combines a game's embedded result with the matching entry from the map to decide the market
 * state. That state sets the status label and whether the play button works.
 */
package com.renverex.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.BaseActivity
import app.bidding.MarketState
import app.bidding.MarketTimeUtils
import com.renverex.R
import com.renverex.network.Game
import com.renverex.network.GameRateItem
import com.renverex.network.ResultItem
import com.renverex.network.RetrofitClient
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class MainStarlineActivity : BaseActivity() {

    lateinit var rv: RecyclerView
    lateinit var tvEmpty: TextView
    lateinit var tvRateSingleDigit: TextView
    lateinit var tvRateDoublePanna: TextView
    lateinit var tvRateSinglePanna: TextView
    lateinit var tvRateTriplePanna: TextView

    /**
     * Keyed by MarketTimeUtils.normalize of the game name and written only on the IO coroutine.
     * The adapter gets this same map instance, so it must be complete before the adapter is
     * created.
     */
    val resultsByName = linkedMapOf<String, ResultItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_starline)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.hide()
        toolbar.setNavigationOnClickListener { finish() }

        tvRateSingleDigit = findViewById(R.id.tvRateSingleDigit)
        tvRateDoublePanna = findViewById(R.id.tvRateDoublePanna)
        tvRateSinglePanna = findViewById(R.id.tvRateSinglePanna)
        tvRateTriplePanna = findViewById(R.id.tvRateTriplePanna)

        findViewById<View>(R.id.btnStarlineResultHistory).setOnClickListener {
            startActivity(Intent(this, WinningActivity::class.java).putExtra("extra_initial_section", "STARLINE_WIN"))
        }
        findViewById<View>(R.id.btnStarlineBidHistory).setOnClickListener {
            startActivity(Intent(this, WinningActivity::class.java))
        }

        rv = findViewById(R.id.rvStarlineGames)
        tvEmpty = findViewById(R.id.tvStarlineEmpty)
        rv.layoutManager = LinearLayoutManager(this)

        // Results are loaded before the games so that every row can look up its result when it is
        // first bound.
        lifecycleScope.launch(Dispatchers.IO) {
            val rates = fetchGameRates()
            fetchResultsIntoMap()
            val games = fetchStarlineGames()
            withContext(Dispatchers.Main) {
                // Both the defaults and the parsed map always hold all four keys, so none of these
                // lookups is null.
                tvRateSingleDigit.text = rates["single_digit"]
                tvRateDoublePanna.text = rates["double_panna"]
                tvRateSinglePanna.text = rates["single_panna"]
                tvRateTriplePanna.text = rates["triple_panna"]
                if (games.isEmpty()) {
                    tvEmpty.visibility = View.VISIBLE
                    rv.visibility = View.GONE
                } else {
                    tvEmpty.visibility = View.GONE
                    rv.visibility = View.VISIBLE
                    // The game chooser gets the market extras and the Starline flag.
                    rv.adapter = StarlineGamesAdapter(games, resultsByName) { game ->
                        startActivity(
                            Intent(this@MainStarlineActivity, GamePlayActivity::class.java)
                                .putExtra("game_id", game.id).putExtra("game_name", game.gameName)
                                .putExtra("open_time", game.openTime).putExtra("close_time", game.closeTime)
                                .putExtra("close_session_only", false).putExtra("is_starline", true)
                        )
                    }
                }
            }
        }
    }

    /**
     * Tries getGames with market_type "starline" up to three times, then getGameNameBySegment(2)
     * up to three times. The retries are 800 ms apart, so the worst case is six requests and 3.2 s
     * of delay. The first non-null list is returned.
     */
    suspend fun fetchStarlineGames(): List<Game> {
        repeat(3) { attempt ->
            var games: List<Game>? = null
            try {
                val p = RetrofitClient.apiService.getGames(mapOf("market_type" to "starline"))
                if (p.isSuccessful) {
                    val body = p.body()
                    if (body?.success == true) {
                        games = body.data?.games
                    }
                }
            } catch (_: Exception) {}
            // A non-null but empty list counts as success, so the fallback endpoint runs only
            // after errors, unsuccessful responses or a missing games field.
            if (games != null) return games!!
            if (attempt < 2) delay(800L)
        }
        repeat(3) { attempt ->
            try {
                val p = RetrofitClient.apiService.getGameNameBySegment(2)

                if (p.isSuccessful) {
                    val body = p.body()
                    if (body?.success == true) {
                        val g = body.data?.games
                        if (g != null) return g
                    }
                }
            } catch (_: Exception) {
            }
            if (attempt < 2) delay(800L)
        }

        return emptyList()
    }

    /** Rates from the API, falling back to defaults on errors or empty values. */
    suspend fun fetchGameRates(): Map<String, String> {
        // These are used wholesale when the request fails, and per key when no rate item matches
        // that key.
        val defaults = mapOf(
            "single_digit" to "10-100",
            "double_panna" to "10-3200",
            "single_panna" to "10-1600",
            "triple_panna" to "10-9000"
        )
        val p = try {
            RetrofitClient.apiService.getGameRates(emptyMap())
        } catch (_: Exception) {
            return defaults
        }
        if (!p.isSuccessful) return defaults
        // Any exception while reading the body falls back to the full default map rather than to a
        // partial one.
        return try {
            val body = p.body()
            if (body?.success != true) return defaults
            val list = body.data?.rates ?: return defaults
            val map = linkedMapOf<String, String>()
            // Tries the name fragments in the order given and stores the formatted rate under the
            // key.
            fun put(key: String, vararg nameMatches: String) {
                val item = findRateItem(list, *nameMatches)
                val value = formatRate(item)
                // formatRate returns an empty string only for a null item, so the default is used
                // only when nothing matched. A found item gives at least "-".
                map[key] = value.ifEmpty { defaults[key]!! }
            }
            put("single_digit", "single digit", "singledigit")
            put("double_panna", "double panna", "doublepanna")
            put("single_panna", "single panna", "singlepanna")
            put("triple_panna", "triple panna", "triplepanna")
            map
        } catch (_: Exception) {
            defaults
        }
    }

    /**
     * Retries by recursion while attempt is below 3, so it makes up to four requests 1200 ms
     * apart. The map is cleared only once a successful body arrives, so after total failure it
     * keeps its earlier contents.
     */
    suspend fun fetchResultsIntoMap(attempt: Int = 0) {
        try {
            val p = RetrofitClient.apiService.getResults(mapOf("limit" to "200"))
            if (p.isSuccessful) {
                val body = p.body()
                if (body?.success == true) {
                    resultsByName.clear()
                    body.data?.results?.forEach { item ->
                        val key = MarketTimeUtils.normalize(item.gameName)
                        // Names that normalize to empty are skipped, and results whose names
                        // normalize alike overwrite each other, so the last one wins.
                        if (key.isNotEmpty()) resultsByName[key] = item
                    }
                    return
                }
            }
        } catch (_: Exception) {}
        if (attempt < 3) {
            delay(1200L)
            fetchResultsIntoMap(attempt + 1)
        }
    }

    /**
     * The fragment order is the priority order: the first fragment that matches any item wins, and
     * within it the first item in list order. Names are lowercased with the default locale, while
     * the fragments are already lowercase.
     */
    private fun findRateItem(list: List<GameRateItem>, vararg nameMatches: String): GameRateItem? {
        nameMatches.forEach { match ->
            list.firstOrNull { it.name.lowercase(Locale.getDefault()).contains(match) }?.let { return it }
        }
        return null
    }

    /** Formats a rate as "bet-win", without thousands separators in the win amount. */
    private fun formatRate(item: GameRateItem?): String {
        if (item == null) return ""
        val bet = item.bet
        // Only the win amount loses its commas. For example, bet "10" and win "1,600" give
        // "10-1600".
        val win = item.win.replace(",", "")
        return "$bet-$win"
    }

    class StarlineGamesAdapter(
        private val games: List<Game>,
        private val resultsByName: Map<String, ResultItem>,
        private val onItemClick: (Game) -> Unit
    ) : RecyclerView.Adapter<StarlineGamesAdapter.SlotViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_starline_slot, parent, false)
            return SlotViewHolder(view)
        }

        override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
            val game = games[position]
            val embedded = game.result
            // Used field by field only where the embedded result, or its field, is null.
            val matchedResult = resultsByName[MarketTimeUtils.normalize(game.gameName)]

            holder.tvSlotTime.text = game.openTime

            // The elvis falls back only on null, so a blank embedded digit wins over the matched
            // one and counts as no digit. A digit counts only if it is non-blank and not "-".
            val hasOpenDigit = (embedded?.openDigit ?: matchedResult?.openDigit)
                ?.let { it.isNotBlank() && it != "-" } == true
            val hasCloseDigit = (embedded?.closeDigit ?: matchedResult?.closeDigit)
                ?.let { it.isNotBlank() && it != "-" } == true

            val state = MarketTimeUtils.getMarketState(game, hasOpenDigit, hasCloseDigit)

            // Only Closed shows red. CloseSessionOnly and every other state show green with
            // different labels.
            val (statusText, statusColor) = when (state) {
                MarketState.Closed -> "CLOSED FOR TODAY" to Color.parseColor("#B91C1C")
                MarketState.CloseSessionOnly -> "RUNNING FOR CLOSE" to Color.parseColor("#16A34A")
                else -> "RUNNING FOR TODAY" to Color.parseColor("#16A34A")
            }
            holder.tvSlotStatus.text = statusText
            holder.tvSlotStatus.setTextColor(statusColor)

            // Missing, blank or "---" pannas show as "***", and missing digits show as "*". For
            // example, panna "123" with digit "6" gives "123-6", and neither gives "***-*".
            val open = (embedded?.openPanna ?: matchedResult?.openPanna)
                ?.takeIf { it.isNotBlank() && it != "---" } ?: "***"
            val openCombined = (embedded?.openDigit ?: matchedResult?.openDigit)
                ?.takeIf { it.isNotBlank() && it != "-" } ?: "*"

            holder.tvSlotResult.text = "$open-$openCombined"

            // Closed rows are dimmed and disabled. The listener is set on every bind because
            // holders are recycled, and it checks isClosed again before calling onItemClick.
            val isClosed = state == MarketState.Closed
            holder.btnPlayGame.alpha = if (isClosed) 0.45f else 1f
            holder.btnPlayGame.isEnabled = !isClosed
            holder.btnPlayGame.setOnClickListener { if (!isClosed) onItemClick(game) }
        }

        override fun getItemCount() = games.size

        /**
         * Looks up the row's views once per holder, so binding does not search the view tree
         * again.
         */
        class SlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvSlotTime: TextView = view.findViewById(R.id.tvSlotTime)
            val tvSlotStatus: TextView = view.findViewById(R.id.tvSlotStatus)
            val tvSlotResult: TextView = view.findViewById(R.id.tvSlotResult)
            val btnPlayGame: View = view.findViewById(R.id.btnPlayGame)
        }
    }
}
