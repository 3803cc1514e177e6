/*
 * Shows the funds page. It swaps the base toolbar for a plain bold title with a back arrow that
 * finishes the activity, inflates six action cards, animates them in one after another, and opens
 * a separate activity for each card once its press bounce ends. The wallet balance is requested
 * from the API on a background dispatcher and applied on the main thread; failures become toasts.
 * onCreate and onResume both request the balance, so the first launch sends two requests.
 * prefManager must be set in onCreate before either call runs.
 */
package com.renverex.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.bidding.CardEntranceRunnable
import app.prefs.UserSessionStore
import com.renverex.network.RetrofitClient
import com.google.android.material.card.MaterialCardView
import com.renverex.R
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WalletActivity : BasePageActivity() {

    override val titleText = "FUNDS"
    override val subtitle = ""
    override val checkedNavId = R.id.nav_funds
    override val bottomItemId = R.id.bottom_wallet

    private lateinit var prefManager: UserSessionStore

    // ── Card views ────────────────────────────────────────────────────────────
    private lateinit var cardAddFunds:          MaterialCardView
    private lateinit var cardWithdrawFunds:     MaterialCardView
    private lateinit var cardAddHistory:        MaterialCardView
    private lateinit var cardWithdrawHistory:   MaterialCardView
    private lateinit var cardBankDetails:       MaterialCardView
    private lateinit var cardBankChangeHistory: MaterialCardView

    /**
     * Holds the same six cards as the fields, in the order that drives the stagger delays and
     * slide directions.
     */
    private val cardList = ArrayList<MaterialCardView>()

    // ── Fetch current balance ─────────────────────────────────────────────────
    private fun fetchBalance() {
        // With no stored mobile it returns without a request or a toast.
        val mobile = prefManager.userMobile ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(
                    mapOf("mobile" to mobile)
                )
                withContext(Dispatchers.Main) {
                    // There are three outcomes. A non-2xx response toasts its HTTP code. A 2xx
                    // response whose body is missing or not successful toasts the server message
                    // or a fallback. A successful body passes its balance, which may be null, to
                    // updateBalanceText.
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body?.success == true) {
                            updateBalanceText(body.data?.balance)
                        } else {
                            showToast(body?.message ?: "Could not fetch wallet")
                        }
                    } else {
                        showToast("Wallet fetch failed: ${response.code()}")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("Network error while fetching wallet balance")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = UserSessionStore(this)

        // ───── Toolbar override: simple bold black title + dark back arrow ─────
        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        // Clears any shader on the title paint; otherwise it would override the plain black colour
        // set below.
        tvToolbarTitle.paint.shader = null
        tvToolbarTitle.text = getString(R.string.funds_toolbar_title)
        tvToolbarTitle.setTextColor(android.graphics.Color.BLACK)
        tvToolbarTitle.textSize = 17f
        tvToolbarTitle.setTypeface(null, Typeface.BOLD)

        // The drawer indicator is turned off so the custom back icon is shown, and tapping it
        // closes this screen rather than opening the drawer.
        drawerToggle.isDrawerIndicatorEnabled = false
        toolbar.setNavigationIcon(R.drawable.ic_nav_back_dark)
        toolbar.setNavigationOnClickListener { finish() }

        // ── Inflate wallet action cards into contentContainer ─────────────────
        val group = contentContainer
        if (group != null) {
            group.removeAllViews()
            val view = LayoutInflater.from(this).inflate(
                R.layout.view_wallet_actions,
                group,
                false
            )
            group.addView(view)

            // ── Bind views ────────────────────────────────────────────────────────
            cardAddFunds          = view.findViewById(R.id.cardAddFunds)
            cardWithdrawFunds     = view.findViewById(R.id.cardWithdrawFunds)
            cardAddHistory        = view.findViewById(R.id.cardAddHistory)
            cardWithdrawHistory   = view.findViewById(R.id.cardWithdrawHistory)
            cardBankDetails       = view.findViewById(R.id.cardBankDetails)
            cardBankChangeHistory = view.findViewById(R.id.cardBankChangeHistory)

            // ───── Staggered entrance animation for all 6 cards ─────
            cardList.clear()
            val cards = listOf(
                cardAddFunds,
                cardWithdrawFunds,
                cardAddHistory,
                cardWithdrawHistory,
                cardBankDetails,
                cardBankChangeHistory
            )
            cardList.addAll(cards)

            // Every card starts invisible and 60 px below its place, so nothing flashes before its
            // entrance runs.
            cardList.forEach { card ->
                card.alpha = 0f
                card.translationY = 60f
            }

            // Reveals start after 100 ms. Card i is then posted a further 70·i ms later, so the
            // last card (index 5) begins at 450 ms.
            Handler(Looper.getMainLooper()).postDelayed({
                staggerReveal(cardList)
            }, 100L)

            // ── Hook up click handlers with bounce animation ──────────────────────
            setCardClickListener(cardAddFunds) {
                startActivity(Intent(this, AddFundsActivity::class.java))
            }
            setCardClickListener(cardWithdrawFunds) {
                startActivity(Intent(this, WithdrawFundsActivity::class.java))
            }
            setCardClickListener(cardAddHistory) {
                startActivity(Intent(this, AddFundsHistoryActivity::class.java))
            }
            setCardClickListener(cardWithdrawHistory) {
                startActivity(Intent(this, WithdrawHistoryActivity::class.java))
            }
            setCardClickListener(cardBankDetails) {
                startActivity(Intent(this, BankDetailsActivity::class.java))
            }
            setCardClickListener(cardBankChangeHistory) {
                startActivity(Intent(this, BankChangeHistoryActivity::class.java))
            }
        }

        // Initial balance fetch
        fetchBalance()

        // Make sure base empty state & recycler stay hidden
        emptyStateContainer.visibility  = View.GONE
        rvTransactions.visibility    = View.GONE
    }

    // ── Helper ────────────────────────────────────────────────────────────────
    private fun setCardClickListener(card: MaterialCardView, action: () -> Unit) {
        // The click does not start the action itself; it hands it to bounceView, which calls it
        // only after the release half of the animation ends.
        card.setOnClickListener { view ->
            bounceView(view) {
                action()
            }
        }
    }

    // Each card gets its entrance 70 ms after the one before; left-column cards come in from the
    // left, right-column cards from the right.
    private fun staggerReveal(cards: List<MaterialCardView>) {
        cards.forEachIndexed { index, card ->
            val offsetX = if (index % 2 == 0) -40f else 40f
            card.postDelayed(CardEntranceRunnable(card, offsetX), index * 70L)
        }
    }

    // A short press-in and release, then the action.
    private fun bounceView(view: View, action: () -> Unit) {
        // Scales to 94 % over 80 ms, then back to 100 % over another 80 ms. The action therefore
        // fires about 160 ms after the tap.
        view.animate().scaleX(0.94f).scaleY(0.94f).setDuration(80L).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(80L).withEndAction { action() }.start()
        }.start()
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the page returns to the foreground, so the balance is re-requested after
        // coming back from the add or withdraw screens.
        fetchBalance()
    }
}
