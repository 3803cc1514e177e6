/*
 * Fetches game rates, Gali Disawar games and results on the caller's context, then switches to the
 * main thread to fill the rate labels and show either the empty view or the games list. The list
 * is sorted by open time before display. Each row click opens GamePlayActivity with the game's
 * details.
 */
package com.renverex.ui

import android.content.Intent
import android.view.View
import app.bidding.GameOpenTimeComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale

private suspend fun loadGaliDisawarAll(activity: MainGaliDisawarActivity) {
        val rates = activity.fetchGameRates()
        // The comparator gets a 12-hour pattern with an AM/PM marker, such as "07:15 PM".
        // Locale.US keeps that marker in English whatever the device locale is.
        val sortedGames = activity.fetchGaliGames().sortedWith(GameOpenTimeComparator(SimpleDateFormat("hh:mm a", Locale.US)))
        // This call finishes before the adapter below reads activity.resultsToday and
        // activity.resultsYesterday.
        activity.fetchGaliDisawarResults(0)
        // View changes must run on the main thread, while the fetches above stay on whatever
        // dispatcher the caller used.
        withContext(Dispatchers.Main) {
            activity.singleDigitRateView.text = rates["single_digit"]
            activity.jodiRateView.text = rates["jodi"]
            activity.jodiBulkRateView.text = rates["jodi_bulk"]
            // Exactly one of emptyView and gamesList is visible after this branch.
            if (sortedGames.isEmpty()) {
                activity.emptyView.visibility = View.VISIBLE
                activity.gamesList.visibility = View.GONE
            } else {
                activity.emptyView.visibility = View.GONE
                activity.gamesList.visibility = View.VISIBLE
                val adapter = MainGaliDisawarActivity.GameListAdapter(
                    games = sortedGames,
                    resultsToday = activity.resultsToday,
                    resultsYesterday = activity.resultsYesterday,
                    onGameClick = { game ->
                        val intent = Intent(activity, GamePlayActivity::class.java).apply {
                            putExtra("game_id", game.id)
                            putExtra("game_name", game.gameName)
                            putExtra("open_time", game.openTime)
                            putExtra("close_time", game.closeTime)
                            // A false close_session_only together with is_gali_disawar set to true
                            // marks this launch as Gali Disawar. The Starline loader sends
                            // is_starline instead.
                            putExtra("close_session_only", false)
                            putExtra("is_gali_disawar", true)
                        }
                        activity.startActivity(intent)
                    }
                )
                // Each load builds a new adapter, which replaces any earlier one.
                activity.gamesList.adapter = adapter
            }
        }
    }
