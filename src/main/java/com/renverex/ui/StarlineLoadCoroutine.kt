/*
 * Fetches rates, Starline games and results on the caller's context, then switches to the main
 * thread. There it fills the four rate labels and shows either the empty text or the games list.
 * Each row click opens GamePlayActivity with that game's details.
 */
package com.renverex.ui

import android.content.Intent
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadStarlineAll(activity: MainStarlineActivity) {
        val rates = activity.fetchGameRates()
        val games = activity.fetchStarlineGames()
        // Fills activity.resultsByName, which the adapter reads below, so this must complete first.
        activity.fetchResultsIntoMap(0)
        // Every view write below must happen on the main thread.
        withContext(Dispatchers.Main) {
            // Each label shows the rates entry for its key. Single digit and the three panna kinds
            // are the only four shown.
            activity.tvRateSingleDigit.text = rates["single_digit"]
            activity.tvRateDoublePanna.text = rates["double_panna"]
            activity.tvRateSinglePanna.text = rates["single_panna"]
            activity.tvRateTriplePanna.text = rates["triple_panna"]
            // Exactly one of tvEmpty and rv stays visible after this branch.
            if (games.isEmpty()) {
                activity.tvEmpty.visibility = View.VISIBLE
                activity.rv.visibility = View.GONE
            } else {
                activity.tvEmpty.visibility = View.GONE
                activity.rv.visibility = View.VISIBLE
                val adapter = MainStarlineActivity.StarlineGamesAdapter(
                    games = games,
                    resultsByName = activity.resultsByName,
                    onItemClick = { game ->
                        val intent = Intent(activity, GamePlayActivity::class.java).apply {
                            putExtra("game_id", game.id)
                            putExtra("game_name", game.gameName)
                            putExtra("open_time", game.openTime)
                            putExtra("close_time", game.closeTime)
                            // A false close_session_only together with is_starline set to true
                            // marks this launch as Starline, unlike the Gali Disawar flag.
                            putExtra("close_session_only", false)
                            putExtra("is_starline", true)
                        }
                        activity.startActivity(intent)
                    }
                )
                // Each load installs a new adapter, which replaces any earlier one.
                activity.rv.adapter = adapter
            }
        }
    }
