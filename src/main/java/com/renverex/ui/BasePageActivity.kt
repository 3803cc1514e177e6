/*
 * Provides the shared screen for dashboard list pages. onCreate inflates one template layout,
 * binds its views, fills the sidebar header from the stored login preferences, and wires the
 * drawer, the bottom bar and pull-to-refresh; it also starts background loads of the share link
 * and the support contact number. Subclasses supply the title, subtitle and selected menu ids
 * through abstract properties, and push data in by calling showTransactions, which switches
 * between the empty-state panel and a list backed by the nested TransactionAdapter. Every sidebar
 * or bottom-bar tap goes through openActivity, which either swaps to another screen and finishes
 * this one, or opens an external app. The wallet balance is reloaded on each onResume and on
 * pull-to-refresh, and is shown through updateBalanceText.
 */
package com.renverex.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bidding.BaseActivity
import app.bidding.FetchNotificationCountCoroutine
import app.bidding.fetchShareLink
import app.bidding.applyActivityTheme
import com.google.android.material.navigation.NavigationView
import com.renverex.R
import com.renverex.network.RetrofitClient
import com.renverex.network.Transaction
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Common base Activity for list pages in the shared dashboard layout:
 * toolbar + wallet card + drawer + bottom bar, with an empty state or a transaction list.
 *
 * Subclasses provide configuration via abstract properties.
 */
abstract class BasePageActivity : BaseActivity() {

    /**
     * The lateinit views below are bound in onCreate after setContentView. Reading one from a
     * subclass before super.onCreate has run throws UninitializedPropertyAccessException.
     */
    protected lateinit var drawerLayout: DrawerLayout
    protected lateinit var navigationView: NavigationView
    protected lateinit var bottomNavigation: BubbleBottomBar
    protected lateinit var toolbar: Toolbar
    protected lateinit var drawerToggle: ActionBarDrawerToggle
    protected lateinit var tvTitle: TextView
    protected lateinit var tvSubtitle: TextView
    protected lateinit var tvWalletBalance: TextView
    protected lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Unlike the protected views, these two are public. showTransactions keeps exactly one of them
     * visible at a time.
     */
    lateinit var rvTransactions: RecyclerView
    lateinit var emptyStateContainer: View
    protected lateinit var tvEmptyStateTitle: TextView
    protected lateinit var tvEmptyStateSubtitle: TextView
    /**
     * Nullable and exposed as a plain Java field. It stays null until onCreate binds it.
     */
    @JvmField var contentContainer: ViewGroup? = null

    protected lateinit var notificationContainer: View
    lateinit var tvNotificationBadge: TextView


    // Sidebar header views
    private var headerName: TextView? = null
    private var headerMobile: TextView? = null
    private var headerInitials: TextView? = null

    // Share link and WhatsApp number (fetched from server)
    var shareUrl: String = ""
    /**
     * Stays empty until fetchContactInfo succeeds. While it is blank, openWhatsApp shows a toast
     * instead of launching anything.
     */
    private var whatsappNumber: String = ""

    // ─── Abstract config (subclasses override) ────────────────────────────────
    protected abstract val titleText: String
    protected abstract val subtitle: String        // plain string, not resource ID
    /**
     * Sidebar item to mark as checked; View.NO_ID skips marking. onBackPressed also compares it
     * with nav_funds to choose where back leads.
     */
    @get:IdRes protected abstract val checkedNavId: Int
    /**
     * Default source for selectedBottomItemId.
     */
    @get:IdRes protected abstract val bottomItemId: Int

    /** Optional: which bottom-nav item is active by default. Defaults to bottomItemId. */
    @get:IdRes protected open val selectedBottomItemId: Int?
        get() = bottomItemId

    /** Empty state titles. Override to show page-specific messages. */
    @StringRes protected open val emptyStateTitleRes: Int = R.string.empty_state_title_default
    @StringRes protected open val emptyStateSubtitleRes: Int = R.string.empty_state_subtitle_default

    companion object BottomNavItems {
        /**
         * Builds a new list on each call. These ids are the ones openActivity's bottom-bar
         * branches handle, so a tap on an added item does nothing unless openActivity gets a
         * matching case.
         */
        fun createItems(): List<BubbleBottomBar.Item> {
            return listOf(
                BubbleBottomBar.Item(R.id.bottom_winning, R.drawable.ic_bids, "My Bids"),
                BubbleBottomBar.Item(R.id.bottom_passbook, R.drawable.ic_passbook, "Passbook"),
                BubbleBottomBar.Item(R.id.bottom_home, R.drawable.ic_home, "Home"),
                BubbleBottomBar.Item(R.id.bottom_wallet, R.drawable.ic_wallet, "Funds"),
                BubbleBottomBar.Item(R.id.bottom_chat, R.drawable.ic_chat, "Chat")
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before any findViewById below, since every view is looked up in this template.
        setContentView(R.layout.activity_page_template)

        // Fetch app settings
        lifecycleScope.launch(Dispatchers.IO) { fetchShareLink() }
        // Starts at attempt 0. On failure, fetchContactInfo schedules the next attempt itself.
        fetchContactInfo(0)

        // Drawer
        drawerLayout = findViewById(R.id.drawerLayout)
        navigationView = findViewById(R.id.navigationView)

        // Bottom bar
        bottomNavigation = findViewById<BubbleBottomBar>(R.id.bottomNavigation).also {
            it.setItems(BottomNavItems.createItems())
        }

        toolbar = findViewById(R.id.toolbar)

        // Content
        tvTitle = findViewById(R.id.tvTitle)
        tvSubtitle = findViewById(R.id.tvSubtitle)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        rvTransactions = findViewById(R.id.rvTransactions)
        emptyStateContainer = findViewById(R.id.emptyStateContainer)
        tvEmptyStateTitle = findViewById(R.id.tvEmptyStateTitle)
        tvEmptyStateSubtitle = findViewById(R.id.tvEmptyStateSubtitle)
        contentContainer = findViewById(R.id.contentContainer)

        // RecyclerView setup
        rvTransactions.layoutManager = LinearLayoutManager(this)

        // Notification Views
        notificationContainer = findViewById(R.id.notificationContainer)
        tvNotificationBadge = findViewById(R.id.tvNotificationBadge)
        // Opens notifications on top of this page without finishing it, unlike the menu entries
        // that go through startActivityAndFinish.
        notificationContainer.setOnClickListener {
            startActivity(android.content.Intent(this, NotificationsActivity::class.java))
        }

        // Populate sidebar header with logged-in user's details
        val navHeader = navigationView.getHeaderView(0)
        headerName     = navHeader.findViewById(R.id.headerName)
        headerMobile   = navHeader.findViewById(R.id.headerMobile)
        headerInitials = navHeader.findViewById(R.id.headerInitials)



        // The same preferences file is read by refreshBalance and cleared by logout. A missing
        // name falls back to "User", which gives the initial "U"; a name starting with lowercase
        // "k" shows "K".
        val prefs = getSharedPreferences("laxmi777_prefs", MODE_PRIVATE)
        val userName   = prefs.getString("user_name", null) ?: "User"
        val userMobile = prefs.getString("user_mobile", null) ?: ""
        val initials   = userName.firstOrNull()?.uppercase() ?: "U"

        headerName?.text     = userName
        headerMobile?.text   = userMobile
        headerInitials?.text = initials

        // Theme
        applyActivityTheme(this)
        // Makes the toolbar the action bar. Its built-in title is hidden because tvToolbarTitle
        // shows titleText instead.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // ── Set toolbar title + style explicitly ─────────────────────────────
        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        // Removes any shader from the title paint, so the solid colour set below is what gets
        // drawn.
        tvToolbarTitle.paint.shader = null
        tvToolbarTitle.text = titleText
        tvToolbarTitle.setTextColor(getColor(R.color.theme_toolbar_content))
        tvToolbarTitle.textSize = 17f
        tvToolbarTitle.setTypeface(null, android.graphics.Typeface.BOLD)

        // Both accessibility strings use app_name. syncState, called after the listener is
        // attached, makes the toolbar icon match the drawer's current open or closed state.
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name)
        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        // Adapt hamburger icon to the theme's toolbar color
        val toolbarContentColor = getColor(R.color.theme_toolbar_content)
        val arrowDrawable = drawerToggle.drawerArrowDrawable
        val arrowPaint = arrowDrawable.paint
        // Repaints only when the theme colour differs from the arrow's current paint colour.
        if (toolbarContentColor != arrowPaint.color) {
            arrowPaint.color = toolbarContentColor
            arrowDrawable.invalidateSelf()
        }

        // NavigationView listener
        navigationView.setNavigationItemSelectedListener { item ->
            openActivity(item.itemId)
            // Returning true lets the tapped sidebar item be shown as selected.
            true
        }

        // Bottom bar listener
        bottomNavigation.setOnItemSelectedListener { itemId -> openActivity(itemId); true }

        // Swipe refresh
        swipeRefresh.setOnRefreshListener { onRefreshRequested() }

        // Mark default checked items
        if (checkedNavId != View.NO_ID) {
            // findItem guards against ids missing from this drawer menu, so setCheckedItem is only
            // called for an item that exists.
            if (navigationView.menu.findItem(checkedNavId) != null) {
                navigationView.setCheckedItem(checkedNavId)
            }
        }
        // A null selectedBottomItemId leaves the bar with no item selected by this code.
        selectedBottomItemId?.let { bottomNavigation.setSelectedItemId(it) }

        // Set content text
        tvTitle.text = titleText
        tvSubtitle.text = subtitle
        bottomNavigation.refresh()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from another screen reloads the balance. The
        // notification count is loaded on the IO dispatcher.
        refreshBalance()
        lifecycleScope.launch(Dispatchers.IO) { FetchNotificationCountCoroutine(this@BasePageActivity).execute() }
    }

    // ─── Navigation ───────────────────────────────────────────────────────────
    fun openActivity(id: Int) {
        // Ids with no branch are ignored. Screen entries go through startActivityAndFinish, so
        // this page finishes when another opens. The chat, how-to-play, users-idea and
        // WhatsApp-group entries all open the same support chat.
        when (id) {
            // Bottom bar navigation
            R.id.bottom_home     -> startActivityAndFinish(HomeActivity::class.java)
            R.id.bottom_wallet   -> startActivityAndFinish(WalletActivity::class.java)
            R.id.bottom_winning  -> startActivityAndFinish(WinningActivity::class.java)
            R.id.bottom_passbook -> startActivityAndFinish(PassbookActivity::class.java)
            R.id.bottom_chat     -> openWhatsApp()

            // Sidebar navigation
            R.id.nav_funds         -> startActivityAndFinish(WalletActivity::class.java)
            R.id.nav_game_rate     -> startActivityAndFinish(GameRatesActivity::class.java)
            R.id.nav_passbook      -> startActivityAndFinish(PassbookActivity::class.java)
            R.id.nav_charts        -> startActivityAndFinish(ChartsListActivity::class.java)
            R.id.nav_notice        -> startActivityAndFinish(NoticeBoardActivity::class.java)
            R.id.nav_notification  -> startActivityAndFinish(NotificationsActivity::class.java)
            R.id.nav_settings      -> startActivityAndFinish(ProfileActivity::class.java)
            R.id.nav_change_mpin   -> startActivityAndFinish(ChangePasswordActivity::class.java)

            R.id.nav_language      -> startActivityAndFinish(LanguageSelectActivity::class.java)
            R.id.nav_how_to_play   -> openWhatsApp()
            R.id.nav_users_idea    -> openWhatsApp()
            R.id.nav_whatsapp_group -> openWhatsApp()
            R.id.nav_videos        -> {
                val prefs = getSharedPreferences("app_settings_prefs", MODE_PRIVATE)
                var url = prefs.getString("website", "")?.trim() ?: ""
                if (url.isNotEmpty()) {
                    if (!url.startsWith("http")) url = "https://$url"
                } else {
                    url = "https://www.youtube.com"
                }
                // ACTION_VIEW throws when no installed app can handle the URL, and the catch turns
                // that into a toast.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    showToast("Could not open videos")
                }
            }
            R.id.nav_share -> {
                // isBlank also treats a link made only of whitespace as missing.
                if (shareUrl.isBlank()) {
                    showToast("Share link not available")
                } else {
                    try {
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "Laxmi 777 - Play & Win!")
                            putExtra(Intent.EXTRA_TEXT, "Hey! Join Laxmi 777 and start winning today! Download now: $shareUrl")
                        }
                        // The chooser lets the user pick the target app on each share.
                        startActivity(Intent.createChooser(shareIntent, "Share via"))
                    } catch (e: Exception) {
                        showToast("Could not share")
                    }
                }
            }
            R.id.nav_logout -> logout()
        }
    }

    private fun openWhatsApp() {
        if (whatsappNumber.isBlank()) {
            showToast("WhatsApp support not available")
            return
        }
        try {
            // Keeps digits only, so a stored number with a leading +, spaces or dashes becomes a
            // plain digit string for the wa.me path.
            val cleanPhone = whatsappNumber.replace(Regex("[^0-9]"), "")
            val message = "Hello, I need help with the app"
            val uri = Uri.parse("https://wa.me/$cleanPhone?text=$message")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            showToast("Could not open WhatsApp")
        }
    }

    private fun startActivityAndFinish(target: Class<*>) {
        // Compares the runtime class with the target, so tapping the current page's own entry does
        // nothing instead of restarting the page.
        if (this::class.java == target) {
            return
        }
        startActivity(Intent(this, target))
        finish()
    }

    private fun logout() {
        // Clearing the whole file drops the stored name and mobile, so refreshBalance returns
        // early afterwards. NEW_TASK with CLEAR_TASK empties the task, so back cannot return to a
        // logged-in page.
        getSharedPreferences("laxmi777_prefs", MODE_PRIVATE).edit().clear().apply()
        startActivity(Intent(this, LoginActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK })
        finish()
    }

    // ─── Wallet ───────────────────────────────────────────────────────────────
    private fun refreshBalance() {
        // With no stored mobile, no balance request is sent.
        val mobile = getSharedPreferences("laxmi777_prefs", MODE_PRIVATE)
            .getString("user_mobile", null) ?: return

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val res = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                withContext(Dispatchers.Main) {
                    // Only a successful HTTP response whose body also reports success updates the
                    // text. Any other outcome, including an exception, leaves the last shown
                    // balance in place.
                    if (res.isSuccessful && res.body()?.success == true) {
                        updateBalanceText(res.body()?.data?.balance)
                    }
                }
            } catch (e: Exception) {
                // Silent fail
            }
        }
    }

    /**
     * A null balance is treated as "0", and so is one that is empty after removing commas and
     * trimming, so both show as "₹0.00".
     */
    protected fun updateBalanceText(balance: String?) {
        val clean = balance?.replace(",", "")?.trim() ?: "0"
        val value = clean.ifEmpty { "0" }

        val formatted = try {
            val amount = value.toDouble()
            // Locale.US fixes comma grouping and a dot for decimals whatever the device locale.
            // For example, "1,234.5" is cleaned to "1234.5" and shown as "₹1,234.50".
            String.format(Locale.US, "₹%,.2f", amount)
        } catch (e: Exception) {
            "₹$value"
        }

        tvWalletBalance.text = formatted
    }

    override fun onBackPressed() {
        // Back first closes an open drawer. Otherwise it goes home if the page was opened with
        // from_home, is not checked as nav_funds, or is WalletActivity itself; only a non-wallet
        // page checked as nav_funds goes back to WalletActivity. Both routes finish this page.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else if (intent.getBooleanExtra("from_home", false) ||
                   checkedNavId != R.id.nav_funds ||
                   this::class.java == WalletActivity::class.java) {
            startActivityAndFinish(HomeActivity::class.java)
        } else {
            startActivityAndFinish(WalletActivity::class.java)
        }
    }

    // ═══════════════════ FILLING METHODS FOR SUBCLASSES ═══════════════════

    /** Show empty state with this activity's configured titles */
    fun showEmptyState() {
        // Sets only the texts. showTransactions decides whether the panel is visible.
        tvEmptyStateTitle.setText(emptyStateTitleRes)
        tvEmptyStateSubtitle.setText(emptyStateSubtitleRes)
    }

    /** Override for custom pull-to-refresh behavior. Default calls refreshBalance(). */
    protected open fun onRefreshRequested() {
        // The balance request runs in a coroutine, so the spinner is cleared right away rather
        // than when the request ends.
        refreshBalance()
        swipeRefresh.isRefreshing = false
    }

    /** Loads the WhatsApp support number, retrying after a delay up to maxRetries times. */
    private fun fetchContactInfo(attempt: Int) {
        // Attempt 0 is the first call, so with maxRetries 3 there are at most four requests, each
        // retry coming 1.5 s after the previous failure. A successful response with null data
        // leaves the number unchanged and is not retried.
        val maxRetries = 3
        // Each attempt runs in lifecycleScope, so any pending delay or retry is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getContact(emptyMap())
                if (response.isSuccessful && response.body()?.success == true) {
                    withContext(Dispatchers.Main) {
                        val data = response.body()?.data
                        // A null whatsapp field is stored as an empty string, which openWhatsApp
                        // treats as unavailable.
                        data?.let { whatsappNumber = it.whatsapp ?: "" }
                    }
                } else if (attempt < maxRetries) {
                    delay(1500)
                    // Each retry launches a new coroutine from the main thread rather than looping
                    // inside this one.
                    withContext(Dispatchers.Main) { fetchContactInfo(attempt + 1) }
                }
            } catch (_: Exception) {
                if (attempt < maxRetries) {
                    delay(1500)
                    withContext(Dispatchers.Main) { fetchContactInfo(attempt + 1) }
                }
            }
        }
    }

    fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    // ═══════════════════ ADAPTER & VIEWHOLDER ═══════════════════

    fun showTransactions(list: List<Transaction>) {
        // A non-empty list gets a new adapter on every call. An empty list fills the empty panel
        // with this page's titles and hides the list.
        if (list.isEmpty()) {
            showEmptyState()
            emptyStateContainer.visibility = View.VISIBLE
            rvTransactions.visibility = View.GONE
        } else {
            emptyStateContainer.visibility = View.GONE
            rvTransactions.visibility = View.VISIBLE
            rvTransactions.adapter = TransactionAdapter(list)
        }
    }

    /**
     * Keeps the list it was given and never changes it; showTransactions replaces the whole
     * adapter to show new data.
     */
    private class TransactionAdapter(private val items: List<Transaction>) : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_transaction, parent, false)
            return TransactionViewHolder(view)
        }

        override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
            val txn = items[position]
            // Type, mode and status are lower-cased, and status is also trimmed, so the matching
            // below ignores case. Nulls become empty strings, and a missing amount shows as 0.
            val type = txn.type?.lowercase() ?: ""
            val mode = txn.mode?.lowercase() ?: ""
            val status = txn.status?.trim()?.lowercase() ?: ""
            val amount = txn.amount ?: "0"

            // A row counts as credit if type mentions received or deposit, or mode mentions
            // deposit or winning. Everything else, including rows with empty fields, is shown as a
            // debit.
            val isCredit = type.contains("received") || type.contains("deposit") || mode.contains("deposit") || mode.contains("winning")

            // Mode is checked before type, so mode "withdraw" labels a row Withdrawal even when
            // type contains "received". An unmatched type is shown with a capital first letter, so
            // "bonus" becomes "Bonus", and a null type becomes "Transaction".
            val label = when {
                mode.contains("deposit") -> "Deposit"
                mode.contains("withdraw") -> "Withdrawal"
                mode.contains("winning") -> "Winning"
                type.contains("received") -> "Received"
                type.contains("paid") -> "Paid"
                else -> txn.type?.replaceFirstChar { it.uppercase() } ?: "Transaction"
            }
            holder.titleView.text = label

            var remarkText = (txn.remark ?: "")
            // A remark longer than 40 characters is cut to 40 and followed by "...", for 43
            // characters shown.
            if (remarkText.length > 40) remarkText = remarkText.take(40) + "..."
            else if (remarkText.isEmpty()) remarkText = "Fund transaction"
            holder.subtitleView.text = remarkText

            // Date - format as "Oct 12, 2024 • 10:23 AM"
            val dateStr = txn.date ?: ""
            val timeStr = txn.time ?: ""
            // Expects the date as year-month-day and the time as hour:minute; "2024-10-12" with
            // "14:05:00" becomes "Oct 12, 2024 • 2:05 PM". A non-numeric month, day or hour
            // throws, and the catch falls back to the raw "date • time" text.
            val formattedDate = try {
                val dateParts = dateStr.split("-")
                if (dateParts.size == 3) {
                    val year = dateParts[0]
                    val monthIdx = dateParts[1].toInt()
                    val day = dateParts[2].toInt()
                    val months = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
                    // A month outside 1 to 12, such as 13, is printed as given instead of by name.
                    val month = if (monthIdx in 1..12) months[monthIdx - 1] else dateParts[1]

                    val timeParts = timeStr.split(":")
                    // A time without a colon is shown unchanged. Hour 0 becomes 12 AM and hour 12
                    // stays 12 PM.
                    val formattedTime = if (timeParts.size >= 2) {
                        var hour = timeParts[0].toInt()
                        val min = timeParts[1]
                        val ampm = if (hour >= 12) "PM" else "AM"
                        hour = when {
                            hour > 12 -> hour - 12
                            hour == 0 -> 12
                            else -> hour
                        }
                        "$hour:$min $ampm"
                    } else timeStr

                    "$month $day, $year • $formattedTime"
                } else {
                    "$dateStr • $timeStr"
                }
            } catch (e: Exception) {
                "$dateStr • $timeStr"
            }
            holder.dateView.text = formattedDate

            val amountView = holder.amountView
            val iconView = holder.iconView
            var iconBg = holder.iconBackground

            // The icon background set here is provisional, because the status branch below always
            // overwrites it.
            if (isCredit) {
                amountView.text = "+₹$amount"
                amountView.setTextColor(Color.parseColor("#10B981"))
                iconView.setImageResource(R.drawable.ic_depo)
                iconBg.setBackgroundResource(R.drawable.txn_icon_bg_green)
            } else {
                amountView.text = "-₹$amount"
                amountView.setTextColor(Color.parseColor("#EF4444"))
                iconView.setImageResource(R.drawable.ic_withdrawicon)
                iconBg.setBackgroundResource(R.drawable.txn_icon_bg_red)
            }

            val statusView = holder.statusView
            // Any status other than success or pending, including an empty one, is shown as
            // Rejected with a red icon background, so a credit row with such a status also ends up
            // red.
            when {
                status == "success" -> {
                    statusView.text = "Success"
                    statusView.setBackgroundResource(R.drawable.status_badge_success)
                    iconBg.setBackgroundResource(R.drawable.txn_icon_bg_green)
                }
                status == "pending" -> {
                    statusView.text = "Pending"
                    statusView.setBackgroundResource(R.drawable.status_badge_pending)
                    iconBg.setBackgroundResource(R.drawable.txn_icon_bg_orange)
                }
                else -> {
                    statusView.text = "Rejected"
                    statusView.setBackgroundResource(R.drawable.status_badge_failed)
                    iconBg.setBackgroundResource(R.drawable.txn_icon_bg_red)
                }
            }
        }

        override fun getItemCount(): Int = items.size

        inner class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.tvTxnTitle)
            val subtitleView: TextView = view.findViewById(R.id.tvTxnSubtitle)
            val dateView: TextView = view.findViewById(R.id.tvTxnDate)
            val amountView: TextView = view.findViewById(R.id.tvTxnAmount)
            val statusView: TextView = view.findViewById(R.id.tvTxnStatus)
            val iconView: ImageView = view.findViewById(R.id.ivTxnIcon)
            /**
             * Relies on item_transaction placing the icon inside a container view. That parent is
             * the view whose background shows the status colour.
             */
            val iconBackground: View = iconView.parent as View
        }
    }
}
