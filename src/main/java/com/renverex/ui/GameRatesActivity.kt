/*
 * Shows a list of game rate cards, each with a bet amount, a win amount and a multiplier, plus
 * three summary stats above the list. onCreate inflates the page into the inherited content
 * container, starts several views hidden and offset, posts timed runnables and begins
 * fetchGameRates. fetchGameRates calls the rates API on the IO dispatcher, then on Main hands
 * renderRates either the returned list or a fixed fallback list. renderRates rebuilds the stats
 * and cards from scratch and schedules a staggered entrance for each card, followed by one final
 * runnable. A refresh request repeats the same fetch and render path.
 */
package com.renverex.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import com.renverex.R
import com.renverex.network.GameRateItem
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The title, subtitle and both navigation item ids are supplied to BasePageActivity through these
 * overrides.
 */
class GameRatesActivity : BasePageActivity() {

    override val titleText = "Game Rates"
    override val subtitle = "View winning multipliers"
    override val checkedNavId = R.id.nav_game_rate
    override val bottomItemId = R.id.bottom_home

    private lateinit var ratesContainer: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var cardHeader: MaterialCardView
    private lateinit var cardInfo: MaterialCardView
    private lateinit var statsRow: LinearLayout
    private lateinit var tvTotalGames: TextView
    private lateinit var tvMaxWin: TextView
    private lateinit var tvBestReturn: TextView
    private lateinit var tvSectionLabel: TextView

    /**
     * Holds the card views from the last renderRates call, in display order, so each can get its
     * own delayed entrance; it is cleared together with ratesContainer so the two stay in step.
     */
    private val renderedCards = mutableListOf<View>()

    /**
     * Keys are lowercase because renderRates lowercases the rate name before lookup, so "Single
     * Pana" matches "single pana"; both spellings of panna and pana map to the same icon.
     */
    private val iconsByName = mapOf(
        "single digit" to R.drawable.ic_singledigit,
        "jodi digit" to R.drawable.ic_jodiplay,
        "jodi" to R.drawable.ic_jodiplay,
        "single panna" to R.drawable.ic_singlepana,
        "single pana" to R.drawable.ic_singlepana,
        "double panna" to R.drawable.ic_doublepana,
        "double pana" to R.drawable.ic_doublepana,
        "triple panna" to R.drawable.ic_triplepana,
        "triple pana" to R.drawable.ic_triplepana,
        "half sangam" to R.drawable.ic_fullhalfsangam,
        "full sangam" to R.drawable.ic_fullhalfsangam,
        "sp dp tp" to R.drawable.ic_spdptp,
        "sp motor" to R.drawable.ic_spmotor
    )

    /**
     * Looked up the same way as iconsByName; a name missing here gets the text "Play and win big".
     */
    private val descriptionsByName = mapOf(
        "single digit" to "Pick a single number (0-9)",
        "jodi digit" to "Pick a two-digit number pair",
        "jodi" to "Pick a two-digit number pair",
        "single panna" to "Pick a three-digit panna",
        "single pana" to "Pick a three-digit panna",
        "double panna" to "Pick a double panna",
        "double pana" to "Pick a double panna",
        "triple panna" to "Pick a triple panna (e.g. 111)",
        "triple pana" to "Pick a triple panna (e.g. 111)",
        "half sangam" to "Digit + Panna combination",
        "full sangam" to "Panna + Panna combination",
        "sp dp tp" to "SP, DP, TP combined play",
        "sp motor" to "SP motor play"
    )

    /**
     * Chosen by card index modulo the list size, so the backgrounds repeat every eight cards.
     */
    private val iconBackgrounds = listOf(
        R.drawable.rate_icon_bg_1,
        R.drawable.rate_icon_bg_2,
        R.drawable.rate_icon_bg_3,
        R.drawable.rate_icon_bg_4,
        R.drawable.rate_icon_bg_5,
        R.drawable.rate_icon_bg_6,
        R.drawable.rate_icon_bg_7,
        R.drawable.rate_icon_bg_8
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any views already in the container are removed before the rates layout is added, so only
        // this page's layout is shown.
        val container = contentContainer
        if (container != null) {
            container.removeAllViews()
            val view = LayoutInflater.from(this).inflate(R.layout.activity_game_rates, container, false)
            container.addView(view)

            ratesContainer = view.findViewById(R.id.ratesContainer)
            progressBar = view.findViewById(R.id.progressBar)
            cardHeader = view.findViewById(R.id.cardHeader)
            cardInfo = view.findViewById(R.id.cardInfo)
            statsRow = view.findViewById(R.id.statsRow)
            tvTotalGames = view.findViewById(R.id.tvTotalGames)
            tvMaxWin = view.findViewById(R.id.tvMaxWin)
            tvBestReturn = view.findViewById(R.id.tvBestReturn)
            tvSectionLabel = view.findViewById(R.id.tvSectionLabel)

            // Page animations
            cardHeader.alpha = 0f
            // Each view starts invisible and displaced: the header 50 px up and scaled to 90%, the
            // stats row and info card below their place, and the section label to the left.
            cardHeader.translationY = -50f
            cardHeader.scaleX = 0.9f
            cardHeader.scaleY = 0.9f
            statsRow.alpha = 0f
            statsRow.translationY = 50f
            tvSectionLabel.alpha = 0f
            tvSectionLabel.translationX = -40f
            cardInfo.alpha = 0f
            cardInfo.translationY = 40f

            // All three runnables go to the main looper at 100, 400 and 700 ms, so they run in
            // that order and only after the start states above are set.
            Handler(Looper.getMainLooper()).postDelayed({ cardHeader.animate().alpha(1f).translationY(0f).scaleX(1f).scaleY(1f).setDuration(500).start() }, 100)
            Handler(Looper.getMainLooper()).postDelayed({ statsRow.animate().alpha(1f).translationY(0f).setDuration(500).start() }, 400)
            Handler(Looper.getMainLooper()).postDelayed({ tvSectionLabel.animate().alpha(1f).translationX(0f).setDuration(500).start() }, 700)
        }
        fetchGameRates()
    }

    /**
     * A refresh repeats the full fetch, and renderRates clears the old cards first, so cards are
     * never duplicated.
     */
    override fun onRefreshRequested() {
        super.onRefreshRequested()
        fetchGameRates()
    }

    /**
     * The spinner is shown before the coroutine starts and is hidden on both the success and the
     * failure path.
     */
    private fun fetchGameRates() {
        progressBar.visibility = View.VISIBLE

        // Launched in lifecycleScope, so the request is cancelled when the activity is destroyed;
        // all view changes are moved back to Main with withContext.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getGameRates(emptyMap())

                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE

                    // Needs both an HTTP success and a true success flag in the body. A successful
                    // response with null data renders an empty list, not the fallback list.
                    if (response.isSuccessful && response.body()?.success == true) {
                        val rates = response.body()?.data?.rates ?: emptyList()
                        renderRates(rates)
                    } else {
                        showToast("Failed to load game rates")
                        showFallbackRates(this@GameRatesActivity)
                    }
                }

            } catch (e: Exception) {
                // Any exception from the request, including a parse failure, ends here, and the
                // fixed fallback list is shown instead of an empty page.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    showToast("Network error")
                    showFallbackRates(this@GameRatesActivity)
                }
            }
        }
    }

    /**
     * Rebuilds everything from the given list: stats first, then one inflated card per rate, then
     * the timed animations.
     */
    private fun renderRates(rates: List<GameRateItem>) {
        ratesContainer.removeAllViews()
        renderedCards.clear()

        // Update stats
        tvTotalGames.text = rates.size.toString()
        // Amounts arrive as strings that may contain thousands commas, so commas are stripped
        // before parsing; an unparsable win counts as 0 and an unparsable bet as 1.
        var maxWin = 0L
        var bestReturn = 0.0
        rates.forEach { rate ->
            val winVal = rate.win.replace(",", "").toLongOrNull() ?: 0L
            val betVal = rate.bet.replace(",", "").toLongOrNull() ?: 1L
            if (winVal > maxWin) maxWin = winVal
            // Best return is the highest win-to-bet ratio; with the fallback list, Full Sangam
            // gives 100000 / 10 = 10000, shown as "1:10000".
            val ret = winVal.toDouble() / betVal.toDouble()
            if (ret > bestReturn) bestReturn = ret
        }
        // Integer division drops the remainder, so 100000 shows as "₹1L", 2800 as "₹2K" and 950 as
        // "₹950".
        tvMaxWin.text = when {
            maxWin >= 100000 -> "₹${maxWin / 100000}L"
            maxWin >= 1000 -> "₹${maxWin / 1000}K"
            else -> "₹$maxWin"
        }
        tvBestReturn.text = "1:${formatMultiplier(bestReturn)}"

        rates.forEachIndexed { index, rate ->
            val itemView = LayoutInflater.from(this)
                .inflate(R.layout.item_game_rate_card, ratesContainer, false)

            val ivGameIcon = itemView.findViewById<ImageView>(R.id.ivGameIcon)
            val iconContainer = itemView.findViewById<FrameLayout>(R.id.iconContainer)
            // Names not in the map get the single digit icon.
            val iconRes = iconsByName[rate.name.lowercase()] ?: R.drawable.ic_singledigit
            ivGameIcon.setImageResource(iconRes)

            // Set distinct icon background
            val bgRes = iconBackgrounds[index % iconBackgrounds.size]
            // For example, index 9 gives 9 % 8 = 1, which is rate_icon_bg_2.
            iconContainer.setBackgroundResource(bgRes)

            itemView.findViewById<TextView>(R.id.tvGameName).text = rate.name
            itemView.findViewById<TextView>(R.id.tvGameDesc).text =
                descriptionsByName[rate.name.lowercase()] ?: "Play and win big"
            // The raw strings are shown as received, commas included; the parsed values below are
            // used only for the multiplier.
            itemView.findViewById<TextView>(R.id.tvBetAmount).text = "₹${rate.bet}"
            itemView.findViewById<TextView>(R.id.tvWinAmount).text = "₹${rate.win}"

            // Calculate multiplier
            val bet = rate.bet.replace(",", "").toDoubleOrNull() ?: 1.0
            val win = rate.win.replace(",", "").toDoubleOrNull() ?: 0.0
            // For example, bet "10" with win "95" gives 9.5, shown as "9.5x", and win "950" gives
            // 95.0, shown as "95x".
            val multiplier = win / bet
            itemView.findViewById<TextView>(R.id.tvMultiplier).text =
                "${formatMultiplier(multiplier)}x"

            // Cards are added hidden, shifted 40 px left or right by index parity and 20 px down,
            // which is the state the posted runnables below start from.
            itemView.alpha = 0f
            itemView.translationX = if (index % 2 == 0) -40f else 40f
            itemView.translationY = 20f
            ratesContainer.addView(itemView)
            renderedCards.add(itemView)
        }

        // Staggered entrance animation
        renderedCards.forEachIndexed { index, card ->
            Handler(Looper.getMainLooper()).postDelayed({
                // Card i is posted at 600 + 70·i ms, so seven cards start at 600, 670, and so on
                // up to 1020 ms.
                card.animate().alpha(1f).translationX(0f).translationY(0f).setDuration(400).start()
            }, (600 + index * 70).toLong())
        }

        // Posted at 800 + 70·n ms; with the seven fallback rates that is 1290 ms, 270 ms after the
        // last card's runnable.
        Handler(Looper.getMainLooper()).postDelayed({
            cardInfo.animate().alpha(1f).translationY(0f).setDuration(500).start()
        }, (800 + rates.size * 70).toLong())
    }

    /**
     * Whole values print without a decimal part; other values are rounded to one decimal by
     * String.format using the default locale.
     */
    private fun formatMultiplier(value: Double): String {
        return if (value == value.toLong().toDouble()) {
            value.toLong().toString()
        } else {
            String.format("%.1f", value)
        }
    }

    /**
     * Every entry has bet "10", so the cards show multipliers of 9.5, 95, 140, 280, 700, 1000 and
     * 10000.
     */
    private fun showFallbackRates(activity: GameRatesActivity) {
        val fallbackRates = listOf(
            GameRateItem("Single Digit", "10", "95", ""),
            GameRateItem("Jodi Digit", "10", "950", ""),
            GameRateItem("Single Panna", "10", "1400", ""),
            GameRateItem("Double Panna", "10", "2800", ""),
            GameRateItem("Triple Panna", "10", "7000", ""),
            GameRateItem("Half Sangam", "10", "10000", ""),
            GameRateItem("Full Sangam", "10", "100000", "")
        )
        activity.renderRates(fallbackRates)
    }
}
