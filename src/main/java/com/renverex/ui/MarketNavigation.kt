package com.renverex.ui

import android.app.Activity
import android.content.Intent
import com.renverex.network.Game

/**
 * Where the market lists lead: a game opens the game chooser, and a market's result history opens
 * the matching section of WinningActivity, which holds the result date picker.
 */
object MarketNavigation {
    const val MARKET_GALI = "GALI_DISAWAR_WIN"

    fun openMarketResultDatePicker(activity: Activity, market: String) {
        activity.startActivity(Intent(activity, WinningActivity::class.java).putExtra("extra_initial_section", market))
    }

    fun openGame(activity: Activity, game: Game) {
        activity.startActivity(
            Intent(activity, GamePlayActivity::class.java)
                .putExtra("game_id", game.id).putExtra("game_name", game.gameName)
                .putExtra("open_time", game.openTime).putExtra("close_time", game.closeTime)
                .putExtra("close_session_only", false).putExtra("is_gali_disawar", true)
        )
    }
}
