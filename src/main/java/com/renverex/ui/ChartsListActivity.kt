/*
 * Shows a list of games loaded from the network and opens a chart screen for the one tapped.
 * onCreate binds the views, attaches GamesAdapter and starts a first load, and swipe-to-refresh
 * starts later ones. fetchGames runs requestGamesWithRetry off the main thread, then on Main swaps
 * the adapter's list and sets the progress, refresh and empty views. The adapter's click lambda
 * checks the game's chartUrl before starting ChartActivity.
 */
package com.renverex.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bidding.BaseActivity
import com.renverex.R
import com.renverex.network.Game
import com.renverex.network.GamesResponse
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChartsListActivity : BaseActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var rvCharts: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: LinearLayout
    /**
     * A null or blank chartUrl, once trimmed, shows a toast instead of navigating, so
     * ChartActivity only receives non-empty URLs.
     */
    private val adapter = GamesAdapter {
        game ->
        val url = game.chartUrl?.trim().orEmpty()
        if (url.isEmpty()) {
            Toast.makeText(this, R.string.chart_not_available, Toast.LENGTH_SHORT).show()
            return@GamesAdapter
        }
        startActivity(
            Intent(this, ChartActivity::class.java)
                .putExtra("game_name", game.gameName)
                .putExtra("chart_url", url)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charts_list)

        btnBack = findViewById(R.id.btnBack)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        rvCharts = findViewById(R.id.rvCharts)
        progressBar = findViewById(R.id.progressBar)
        emptyView = findViewById(R.id.emptyView)

        btnBack.setOnClickListener { finish() }
        rvCharts.layoutManager = LinearLayoutManager(this)
        rvCharts.adapter = adapter

        swipeRefresh.setOnRefreshListener { fetchGames(isSilent = true) }
        fetchGames(isSilent = false)
    }

    /**
     * isSilent is true for pull-to-refresh: the swipe spinner is already visible, so the progress
     * bar stays hidden and the empty view keeps its state until results arrive.
     */
    private fun fetchGames(isSilent: Boolean) {
        if (!isSilent) {
            progressBar.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val games = requestGamesWithRetry()
            // Views are touched only on Main; both loading indicators are cleared whether the
            // fetch succeeded or not.
            withContext(Dispatchers.Main) {
                progressBar.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                // The whole list is replaced, so a failed fetch (empty list) wipes earlier items
                // and shows the empty view.
                adapter.games.clear()
                adapter.games.addAll(games)
                adapter.notifyDataSetChanged()
                emptyView.visibility = if (games.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    // Up to three attempts, 1.5 s apart; an empty list when all of them fail.
    private suspend fun requestGamesWithRetry(): List<Game> {
        repeat(3) {
            try {
                val response = RetrofitClient.apiService.getGames(mapOf("market_type" to "Market"))
                val body: GamesResponse? = response.body()
                // Success needs HTTP success, success == true and non-null data; any other
                // outcome, including a caught exception, falls through to the delay and the next
                // attempt.
                if (response.isSuccessful && body?.success == true && body.data != null) {
                    return body.data!!.games
                }
            } catch (e: Exception) {
            }
            // The delay also runs after the third failure, so a full failure waits about 4.5 s
            // before returning.
            delay(1500)
        }
        return emptyList()
    }

    class GamesAdapter(
        private val onItemClick: (Game) -> Unit,
    ) : RecyclerView.Adapter<GamesAdapter.GameViewHolder>() {

        /**
         * Filled directly by the activity; every change must be followed by a notify call.
         */
        val games = ArrayList<Game>()

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            val game = games[position]
            holder.gameNameView.text = game.gameName.trim()
            // The listener is set on each bind so a recycled holder reports the game now at its
            // position.
            holder.itemView.setOnClickListener { holder.onClick(game) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_chart_game_card, parent, false)
            return GameViewHolder(view, onItemClick)
        }

        override fun getItemCount(): Int = games.size

        class GameViewHolder(
            view: View,
            val onClick: (Game) -> Unit,
        ) : RecyclerView.ViewHolder(view) {
            val gameNameView: TextView = view.findViewById(R.id.tvGameName)
        }
    }
}
