/*
 * Drives the main screen: it wires the drawer, header, buttons and market list, then starts
 * background loads of settings, contact details, games and results in onCreate, and of the wallet
 * balance and notification count in each onResume. Every load runs on Dispatchers.IO inside
 * lifecycleScope; the wallet load switches to the main thread before touching views and, after a
 * failed try, waits RETRY_DELAY and hands on while attempt is below MAX_ATTEMPTS. GamesAdapter
 * draws each market from gameResults or the game's own result, asks MarketTimeUtils for its state,
 * and routes taps to openGame, which shows a closed dialog or opens GamePlayActivity.
 */
package com.renverex.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bidding.BaseActivity
import app.bidding.DrawerMenuListener
import app.bidding.HomeClickListener
import app.bidding.HomeNavListener
import app.bidding.HomeNoopClickListener
import app.bidding.HomeNotificationsListener
import app.bidding.MarketState
import app.bidding.MarketTimeUtils
import app.bidding.applyActivityTheme
import app.prefs.UserSessionStore
import app.ui.clicks.ViewClickHandler
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.renverex.R
import com.renverex.network.Game
import com.renverex.network.ResultItem
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The main screen after login: wallet balance, the main markets with their results and state,
 * the notification badge, the action buttons and the drawer. Each load retries every 1.5 s.
 */
class HomeActivity : BaseActivity() {

    lateinit var drawerLayout: DrawerLayout
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var tvWalletBalance: TextView
    lateinit var tvNotificationBadge: TextView
    lateinit var prefManager: UserSessionStore

    @JvmField var shareLink: String = ""
    @JvmField var telegramLink: String = ""
    var whatsapp: String = ""
    var contactWebsite: String = ""

    val marketType = "Market"
    /**
     * GamesAdapter looks entries up by the normalised market name; a missing entry falls back to
     * the game's own result.
     */
    val gameResults: MutableMap<String, ResultItem> = LinkedHashMap()
    val gamesAdapter = GamesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        applyActivityTheme(this)
        prefManager = UserSessionStore(this)

        drawerLayout = findViewById(R.id.drawerLayout)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvNotificationBadge = findViewById(R.id.tvNotificationBadge)

        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        val drawerMenuListener = DrawerMenuListener(this)
        navigationView.setNavigationItemSelectedListener(drawerMenuListener)
        // One listener object serves both drawer item taps and swipe-to-refresh.
        swipeRefresh.setOnRefreshListener(drawerMenuListener)

        val userName = prefManager.userName ?: "User"
        val navHeader = navigationView.getHeaderView(0)
        navHeader.findViewById<TextView>(R.id.headerName).text = userName
        navHeader.findViewById<TextView>(R.id.headerMobile).text = prefManager.userMobile ?: ""
        // An empty name has no first character, so the initial falls back to U; a null name has
        // already been replaced by User.
        navHeader.findViewById<TextView>(R.id.headerInitials).text = userName.firstOrNull()?.uppercase() ?: "U"

        findViewById<View>(R.id.btnDrawer).setOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }
        findViewById<View>(R.id.notificationContainer).setOnClickListener(HomeNotificationsListener(this, 0))
        findViewById<View>(R.id.btnHomeMenu).setOnClickListener(HomeNotificationsListener(this, 1))
        findViewById<View>(R.id.btnStarline).setOnClickListener(HomeClickListener(this, 0))
        findViewById<View>(R.id.btnAddFunds).setOnClickListener(HomeClickListener(this, 1))
        findViewById<View>(R.id.btnTelegram).setOnClickListener(HomeClickListener(this, 2))
        findViewById<View>(R.id.btnGaliDisawar).setOnClickListener(HomeNavListener(this, 0))
        findViewById<View>(R.id.btnWithdraw).setOnClickListener(HomeNavListener(this, 1))

        val rvGames = findViewById<RecyclerView>(R.id.rvGames)
        rvGames.layoutManager = LinearLayoutManager(this)
        rvGames.adapter = gamesAdapter

        // Each load starts at attempt 0 in its own coroutine, so their replies can arrive in any
        // order.
        lifecycleScope.launch(Dispatchers.IO) { fetchSettings(0) }
        scheduleContactFetch(0)
        scheduleGamesFetch(0)
        fetchResults(0)
    }

    override fun onResume() {
        super.onResume()
        // Running these in onResume refreshes the balance and badge each time the screen returns
        // to the foreground.
        retryFetchWallet()
        fetchNotificationCount(0)
    }

    fun openActivity(target: Class<*>) {
        startActivity(Intent(this, target))
    }

    /** How to play, users' ideas and the WhatsApp group all open the support chat. */
    fun openWhatsAppSupport() {
        if (whatsapp.isBlank()) {
            Toast.makeText(this, "WhatsApp support not available", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // All non-digits are stripped, e.g. +12 34-56 becomes 123456, since wa.me takes the
            // number as bare digits.
            val cleanPhone = whatsapp.replace(Regex("[^0-9]"), "")
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$cleanPhone?text=Hello, I need help with the app")))
        } catch (e: Exception) {
            Toast.makeText(this, "Could not open WhatsApp", Toast.LENGTH_SHORT).show()
        }
    }

    /** The menu button's sheet: support by WhatsApp or Telegram. */
    fun showHomeMenu() {
        val sheet = BottomSheetDialog(this)
        sheet.setContentView(R.layout.sheet_home_menu)
        // Each option dismisses the sheet before acting; Telegram reuses the same listener as the
        // home screen's Telegram button.
        sheet.findViewById<View>(R.id.btnSheetWhatsapp)?.setOnClickListener { sheet.dismiss(); openWhatsAppSupport() }
        sheet.findViewById<View>(R.id.btnSheetTelegram)?.setOnClickListener { sheet.dismiss(); HomeClickListener(this, 2).onClick(it) }
        sheet.findViewById<View>(R.id.btnSheetClose)?.setOnClickListener(ViewClickHandler(10, sheet))
        sheet.show()
    }

    /** Wallet balance; retried every 1.5 s up to 3 times. onDataLoaded runs once it ends. */
    fun retryFetchWallet(onDataLoaded: (() -> Unit)? = null, attempt: Int = 0) {
        // With no stored mobile no request is made and the callback runs at once.
        val mobile = prefManager.userMobile ?: return invokeCallback(onDataLoaded)
        // Because the coroutine lives in lifecycleScope, a pending delay or request is cancelled
        // when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                val body = response.body()
                // Success needs both an HTTP 2xx status and success == true in the body.
                if (response.isSuccessful && body?.success == true) {
                    withContext(Dispatchers.Main) { showWalletBalance(body, onDataLoaded) }
                } else if (attempt < MAX_ATTEMPTS) {
                    delay(RETRY_DELAY)
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) retryWalletOnRefusal(onDataLoaded, attempt) else retryWalletOnHttpError(onDataLoaded, attempt)
                    }
                } else {
                    // Once attempt reaches MAX_ATTEMPTS there is no further wait and only the
                    // callback path runs, again split by whether HTTP succeeded.
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) invokeCallback(onDataLoaded) else invokeCallbackOnHttpError(onDataLoaded)
                    }
                }
            } catch (e: Exception) {
                // Any exception from the call follows the same wait-then-hand-over pattern.
                if (attempt < MAX_ATTEMPTS) {
                    delay(RETRY_DELAY)
                    withContext(Dispatchers.Main) { retryWalletOnException(onDataLoaded, attempt) }
                } else {
                    withContext(Dispatchers.Main) { invokeCallbackOnException(onDataLoaded) }
                }
            }
        }
    }

    fun fetchResults(attempt: Int) {
        lifecycleScope.launch(Dispatchers.IO) { ResultsFetch(this@HomeActivity, attempt, MAX_ATTEMPTS).run() }
    }

    fun fetchNotificationCount(attempt: Int) {
        lifecycleScope.launch(Dispatchers.IO) { NotificationCountFetch(this@HomeActivity, attempt, MAX_ATTEMPTS).run() }
    }

    fun scheduleGamesFetch(attempt: Int) {
        lifecycleScope.launch(Dispatchers.IO) { fetchGamesFromApi(attempt, MAX_ATTEMPTS) }
    }

    fun scheduleContactFetch(attempt: Int) {
        lifecycleScope.launch(Dispatchers.IO) { fetchContactInfo(attempt, MAX_ATTEMPTS) }
    }

    /** A market row's tap: a closed market says so; any other opens its game types. */
    private fun openGame(game: Game, state: MarketState) {
        // A closed market shows a dialog naming it and opens nothing.
        if (state == MarketState.Closed) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_market_closed)
            dialog.findViewById<TextView>(R.id.tvDialogMessage).text = getString(R.string.home_market_closed, game.gameName)
            dialog.findViewById<View>(R.id.dialogCard).setOnClickListener(HomeNoopClickListener())
            dialog.findViewById<View>(R.id.btnDialogClose).setOnClickListener(ViewClickHandler(9, dialog))
            dialog.show()
            return
        }
        // A null close time is sent as an empty string; close_session_only is true only for
        // CloseSessionOnly, and the last two flags mark this as neither starline nor gali disawar.
        startActivity(Intent(this, GamePlayActivity::class.java)
            .putExtra("game_id", game.id)
            .putExtra("game_name", game.gameName)
            .putExtra("open_time", game.openTime)
            .putExtra("close_time", game.closeTime ?: "")
            .putExtra("close_session_only", state == MarketState.CloseSessionOnly)
            .putExtra("is_starline", false)
            .putExtra("is_gali_disawar", false))
    }

    inner class GamesAdapter : RecyclerView.Adapter<GamesAdapter.GameViewHolder>() {
        val games: MutableList<Game> = ArrayList()
        /**
         * Every slide-in animator that is started is kept here.
         */
        val animators: MutableList<Animator> = ArrayList()
        /**
         * Turns true only when the last row is bound; rows bound before that, including ones first
         * scrolled into view, still slide in.
         */
        var hasAnimated = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            GameViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_game, parent, false))

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            val game = games[position]
            // The entry in gameResults wins over game.result when both exist.
            val result = gameResults[MarketTimeUtils.normalize(game.gameName)] ?: game.result
            // A blank open panna or one starting with - shows ***, and blank or - digits become
            // null and show as *. Example: panna 123, open digit 6 and no close digit display
            // 123-6*.
            val openPanna = result?.openPanna?.takeIf { it.isNotBlank() && !it.startsWith("-") } ?: "***"
            val openDigit = result?.openDigit?.takeIf { it.isNotBlank() && it != "-" }
            val closeDigit = result?.closeDigit?.takeIf { it.isNotBlank() && it != "-" }
            // The declared digits feed the state, so a published result can change the row's label
            // and whether a tap opens the game.
            val state = MarketTimeUtils.getMarketState(game, openDigit != null, closeDigit != null, false)

            holder.tvGameName.text = game.gameName
            holder.tvGameTime.text = "${game.openTime} - ${game.closeTime ?: ""}"
            holder.tvGameResult.text = "$openPanna-${openDigit ?: "*"}${closeDigit ?: "*"}"
            val closed = state == MarketState.Closed
            holder.tvGameStatus.text = getString(when (state) {
                MarketState.Closed -> R.string.home_market_status_closed
                MarketState.CloseSessionOnly -> R.string.home_market_status_close_only
                else -> R.string.home_market_status_open
            })
            // Only Closed is red with a dimmed play button; CloseSessionOnly and every other state
            // stay green.
            holder.tvGameStatus.setTextColor(Color.parseColor(if (closed) "#B91C1C" else "#16A34A"))
            holder.btnPlay.alpha = if (closed) 0.45f else 1f
            // The state computed in this bind is captured, so a tap acts on the state as of the
            // row's last bind.
            holder.itemView.setOnClickListener { openGame(game, state) }

            // Rows slide in once per loaded list.
            if (!hasAnimated) {
                val animator = ObjectAnimator.ofFloat(holder.itemView, View.TRANSLATION_X, 60f, 0f).setDuration(300L)
                // Rows start 40 ms apart, e.g. row 5 after 200 ms, each sliding from 60 px right
                // back to its place over 300 ms.
                animator.startDelay = position * 40L
                animators.add(animator)
                animator.start()
                if (position == games.lastIndex) hasAnimated = true
            }
        }

        override fun getItemCount(): Int = games.size

        inner class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvGameName: TextView = view.findViewById(R.id.tvGameName)
            val tvGameTime: TextView = view.findViewById(R.id.tvGameTime)
            val tvGameResult: TextView = view.findViewById(R.id.tvGameResult)
            val tvGameStatus: TextView = view.findViewById(R.id.tvGameStatus)
            val btnPlay: View = view.findViewById(R.id.btnPlay)
        }
    }

    companion object {
        /**
         * Internal so other code in the module can use the same limit; with 3, attempts 0, 1 and 2
         * can lead to a retry.
         */
        internal const val MAX_ATTEMPTS = 3
        /**
         * Milliseconds passed to delay between tries.
         */
        private const val RETRY_DELAY = 1500L
    }
}
