/*
 * Shows the list of betting game types for one game, lets the user pick one, and opens that game's
 * entry screen with the game's details attached. onCreate reads the game's details from the
 * launching Intent, looks up the card views, then hides and relabels cards for Starline or Gali
 * Disawar games before it hides the cards for the entrance animation. Every card click goes
 * through openGameType or openSingleDigitScreen, which copy the stored game fields into the next
 * screen's Intent. The wallet balance is fetched on a background coroutine in onCreate and again
 * in every onResume, and it is written to the toolbar on the main thread.
 */
package com.renverex.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import app.bidding.BaseActivity
import app.bidding.GamePlayEntranceRunnable
import app.bidding.GamePlayJodiListener
import app.bidding.GamePlayMenuListener
import app.bidding.GamePlayTileListener
import app.bidding.applyActivityTheme
import app.bidding.fetchNotificationCount

import com.google.android.material.card.MaterialCardView

import com.renverex.R
import com.renverex.network.RetrofitClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Locale

class GamePlayActivity : BaseActivity() {

    companion object {
        const val MODE_NONE = 0
        /**
         * Opens the single-digit screen (gtype 1) for the given game type.
         */
        @JvmStatic
        fun openSingleDigitScreen(activity: GamePlayActivity, gameType: String, forceOpenSessionOnly: Boolean = false, forceCloseSessionOnly: Boolean = false) {
            // The caller must pass an activity whose game fields are already filled from its own
            // Intent, because they are read straight from it; gtype is always 1 here, whatever
            // gameType is given.
            val intent = Intent(activity, SingleDigitActivity::class.java)
            // These extra keys are the same ones openGameType writes, so both paths give the next
            // screen the same set of details, plus the two force flags.
            intent.putExtra("game_id", activity.gameId)
            intent.putExtra("game_name", activity.gameName)
            intent.putExtra("game_type", gameType)
            intent.putExtra("gtype", 1)
            intent.putExtra("open_time", activity.openTime)
            intent.putExtra("close_time", activity.closeTime)
            intent.putExtra("close_session_only", activity.closeSessionOnly)
            intent.putExtra("force_open_session_only", forceOpenSessionOnly)
            intent.putExtra("force_close_session_only", forceCloseSessionOnly)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }

        /**
         * Sets the header and subtitle text inside a game card's nested layout.
         */
        @JvmStatic
        fun setCardLabels(card: MaterialCardView, header: String, subtitle: String) {
            // This expects the card's first child to be a group whose second child holds the
            // header and subtitle TextViews, in that order. If a level is missing or has another
            // type, the method returns or skips that text without throwing.
            val cardContent = card.getChildAt(0) as? ViewGroup ?: return
            val textContainer = cardContent.getChildAt(1) as? ViewGroup ?: return
            (textContainer.getChildAt(0) as? TextView)?.text = header
            (textContainer.getChildAt(1) as? TextView)?.text = subtitle
        }

        /**
         * Plays a short press-and-bounce animation on a card.
         */
        @JvmStatic
        fun animateCardPress(card: View) {
            // Press phase: within 80 ms the card shrinks to 97% and moves 6 px to the left.
            // Release phase: within 150 ms it returns to its original size and position.
            val scaleXPress = ObjectAnimator.ofFloat(card, "scaleX", 1f, 0.97f)
            val scaleYPress = ObjectAnimator.ofFloat(card, "scaleY", 1f, 0.97f)
            val translationXRelease = ObjectAnimator.ofFloat(card, "translationX", 0f, -6f)

            val scaleXRelease = ObjectAnimator.ofFloat(card, "scaleX", 0.97f, 1f)
            val scaleYRelease = ObjectAnimator.ofFloat(card, "scaleY", 0.97f, 1f)
            val translationXReleaseBack = ObjectAnimator.ofFloat(card, "translationX", -6f, 0f)

            scaleXPress.duration = 80L
            scaleYPress.duration = 80L
            translationXRelease.duration = 80L

            scaleXRelease.duration = 150L
            scaleYRelease.duration = 150L
            translationXReleaseBack.duration = 150L

            // An overshoot tension of 3 makes the release go past 1.0 scale and 0 translation
            // before settling, which gives the bounce. The press phase uses the default
            // interpolator.
            scaleXRelease.interpolator = OvershootInterpolator(3f)
            scaleYRelease.interpolator = OvershootInterpolator(3f)
            translationXReleaseBack.interpolator = OvershootInterpolator(3f)

            val pressSet = AnimatorSet().apply {
                playTogether(scaleXPress, scaleYPress, translationXRelease)
            }
            val releaseSet = AnimatorSet().apply {
                playTogether(scaleXRelease, scaleYRelease, translationXReleaseBack)
            }
            // Sequential play means the release set starts only when the press set ends, so the
            // full animation runs about 230 ms.
            AnimatorSet().apply {
                playSequentially(pressSet, releaseSet)
                start()
            }
        }
    }
    /**
     * These fields are set once from the Intent in onCreate and are read later by the click
     * handlers and the launch helpers. A zero id or an empty time means the extra was missing.
     */
    var gameId: Int = 0
    var gameName: String = ""
    var openTime: String = ""
    var closeTime: String = ""
    /**
     * When true, the card dimming applies and the value is passed on to every game screen. It is
     * forced to false for Starline games.
     */
    var closeSessionOnly: Boolean = false
    private var isStarline: Boolean = false
    var isGaliDisawar: Boolean = false

    lateinit var toolbar: Toolbar
    lateinit var toolbarTitle: TextView
    lateinit var walletBalance: TextView
    lateinit var notificationContainer: View
    lateinit var notificationBadge: TextView

    lateinit var gameTypesContainer: LinearLayout

    lateinit var singleDigitCard: MaterialCardView
    lateinit var singleDigitBulkCard: MaterialCardView
    lateinit var jodiCard: MaterialCardView
    lateinit var jodiBulkCard: MaterialCardView
    lateinit var singlePannaCard: MaterialCardView
    lateinit var singlePannaBulkCard: MaterialCardView
    lateinit var doublePannaCard: MaterialCardView
    lateinit var doublePannaBulkCard: MaterialCardView
    lateinit var triplePannaCard: MaterialCardView
    lateinit var spdptpCard: MaterialCardView
    lateinit var spMotorCard: MaterialCardView
    lateinit var dpMotorCard: MaterialCardView
    lateinit var halfSangamCard: MaterialCardView
    lateinit var fullSangamCard: MaterialCardView
    lateinit var groupJodiCard: MaterialCardView
    lateinit var groupPanaCard: MaterialCardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is found by name at runtime. If no layout has this name, getIdentifier
        // returns 0.
        setContentView(resources.getIdentifier("activity_game_play", "layout", packageName))

        gameId = intent.getIntExtra("game_id", 0)
        // A missing name falls back to "Game", and that text is what the toolbar shows in upper
        // case.
        gameName = intent.getStringExtra("game_name") ?: "Game"
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        closeSessionOnly = intent.getBooleanExtra("close_session_only", false)
        isStarline = intent.getBooleanExtra("is_starline", false)
        isGaliDisawar = intent.getBooleanExtra("is_gali_disawar", false)

        // Starline games never run in close-session-only mode, whatever the caller sent.
        if (isStarline) closeSessionOnly = false

        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.tvToolbarTitle)
        walletBalance = findViewById(R.id.tvWalletBalance)
        notificationContainer = findViewById(R.id.notificationContainer)
        notificationBadge = findViewById(R.id.tvNotificationBadge)

        // Any tap on the notification area opens the notification list with the same fade
        // transition the game screens use.
        notificationContainer.setOnClickListener {
            startActivity(Intent(this, NotificationsActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        applyActivityTheme(this)

        // Views are found by resource name. If an id is missing, findViewById gets 0, and
        // assigning its null result to the non-null lateinit fields throws.
        val tvGameName = findViewById<TextView>(resources.getIdentifier("tvGameName", "id", packageName))
        val tvGameTime = findViewById<TextView>(resources.getIdentifier("tvGameTime", "id", packageName))
        gameTypesContainer = findViewById(resources.getIdentifier("gameTypesContainer", "id", packageName))

        singleDigitCard = findViewById(resources.getIdentifier("btnSingleDigit", "id", packageName))
        singleDigitBulkCard = findViewById(resources.getIdentifier("btnSingleDigitBulk", "id", packageName))
        jodiCard = findViewById(resources.getIdentifier("btnJodi", "id", packageName))
        jodiBulkCard = findViewById(resources.getIdentifier("btnJodiBulk", "id", packageName))
        singlePannaCard = findViewById(resources.getIdentifier("btnSinglePanna", "id", packageName))
        singlePannaBulkCard = findViewById(resources.getIdentifier("btnSinglePannaBulk", "id", packageName))
        doublePannaCard = findViewById(resources.getIdentifier("btnDoublePanna", "id", packageName))
        doublePannaBulkCard = findViewById(resources.getIdentifier("btnDoublePannaBulk", "id", packageName))
        triplePannaCard = findViewById(resources.getIdentifier("btnTriplePanna", "id", packageName))
        spdptpCard = findViewById(resources.getIdentifier("btnSPDPTP", "id", packageName))
        spMotorCard = findViewById(resources.getIdentifier("btnSPMotor", "id", packageName))
        dpMotorCard = findViewById(resources.getIdentifier("btnDPMotor", "id", packageName))
        halfSangamCard = findViewById(resources.getIdentifier("btnHalfSangam", "id", packageName))
        fullSangamCard = findViewById(resources.getIdentifier("btnFullSangam", "id", packageName))
        groupJodiCard = findViewById(resources.getIdentifier("btnGroupJodi", "id", packageName))
        groupPanaCard = findViewById(resources.getIdentifier("btnGroupPana", "id", packageName))

        // Starline hides the jodi, sangam and group-jodi cards and keeps the digit, panna and
        // motor cards.
        if (isStarline) {
            listOf(jodiCard, jodiBulkCard, halfSangamCard, fullSangamCard, groupJodiCard)
                .forEach { it.visibility = View.GONE }
        }

        // Gali Disawar keeps only the single-digit, single-digit-bulk, jodi and jodi-bulk cards,
        // and it hides the section labels of the hidden groups. Labels missing from the layout are
        // skipped through the safe call.
        if (isGaliDisawar) {
            val hiddenCards = listOf(
                singlePannaCard, singlePannaBulkCard,
                doublePannaCard, doublePannaBulkCard,
                triplePannaCard,
                spdptpCard, spMotorCard, dpMotorCard,
                halfSangamCard, fullSangamCard,
                groupJodiCard, groupPanaCard
            )
            hiddenCards.forEach { it.visibility = View.GONE }

            findViewById<View>(R.id.labelPanaGames)?.visibility = View.GONE
            findViewById<View>(R.id.labelMotorGames)?.visibility = View.GONE
            findViewById<View>(R.id.labelSangamGames)?.visibility = View.GONE
            findViewById<View>(R.id.labelGroupGames)?.visibility = View.GONE

            // The two single-digit cards are reused as Left Digit and Right Digit. Their click
            // handlers below send the matching game_type names.
            setCardLabels(singleDigitCard, "Left Digit", "Open result digit")
            setCardLabels(singleDigitBulkCard, "Right Digit", "Close result digit")
        }

        // Prepare visible cards for the entrance animation
        for (i in 0 until gameTypesContainer.childCount) {
            // Hiding has to happen before this loop. Only children that are not GONE are reset to
            // invisible, offset and shrunk, and the delayed animation brings back only those same
            // children.
            val child = gameTypesContainer.getChildAt(i)
            if (child.visibility != View.GONE) {
                child.alpha = 0f
                child.translationY = 50f
                child.scaleX = 0.85f
                child.scaleY = 0.85f
            }
        }

        // The toolbar becomes the action bar so that the Up arrow reaches onSupportNavigateUp.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()

        toolbarTitle.text = gameName.uppercase(Locale.getDefault())

        // Each card's listener plays the press feedback, refuses a blocked type with a message, and
        // opens the screen with its gtype code (1 digit, 2 jodi, 3/4/5 single/double/triple
        // panna, 6/7 half/full sangam); on Gali Disawar the digit cards open Left/Right Digit.
        singleDigitCard.setOnClickListener(GamePlayMenuListener(this, 0))
        singleDigitBulkCard.setOnClickListener(GamePlayTileListener(this, 2))
        jodiCard.setOnClickListener(GamePlayJodiListener(this, 2))
        jodiBulkCard.setOnClickListener(GamePlayMenuListener(this, 3))
        singlePannaCard.setOnClickListener(GamePlayTileListener(this, 3))
        singlePannaBulkCard.setOnClickListener(GamePlayJodiListener(this, 3))
        doublePannaCard.setOnClickListener(GamePlayMenuListener(this, 4))
        doublePannaBulkCard.setOnClickListener(GamePlayTileListener(this, 4))
        triplePannaCard.setOnClickListener(GamePlayJodiListener(this, 4))
        spdptpCard.setOnClickListener(GamePlayMenuListener(this, 5))
        spMotorCard.setOnClickListener(GamePlayTileListener(this, 0))
        dpMotorCard.setOnClickListener(GamePlayJodiListener(this, 0))
        halfSangamCard.setOnClickListener(GamePlayMenuListener(this, 1))
        fullSangamCard.setOnClickListener(GamePlayTileListener(this, 1))
        groupJodiCard.setOnClickListener(GamePlayJodiListener(this, 1))
        groupPanaCard.setOnClickListener(GamePlayMenuListener(this, 2))

        // In close-session-only mode the close-session types are drawn at 40% opacity, and for
        // Gali Disawar only the left-digit card is dimmed. This changes only opacity, and each
        // card's click listener stays attached.
        if (closeSessionOnly) {
            if (isGaliDisawar) {
                singleDigitCard.alpha = 0.4f
                singleDigitBulkCard.alpha = 1.0f
                jodiCard.alpha = 1.0f
                jodiBulkCard.alpha = 1.0f
            } else {
                jodiCard.alpha = 0.4f
                jodiBulkCard.alpha = 0.4f
                fullSangamCard.alpha = 0.4f
                groupJodiCard.alpha = 0.4f
            }
        }

        fetchWalletBalance()
        // The unread count is loaded off the main thread and shown on the badge (hidden at 0).
        CoroutineScope(Dispatchers.IO).launch {
            fetchNotificationCount()
        }

        // A 100 ms delay on the main looper lets the first layout pass finish before the cards
        // animate from their hidden state back to full opacity, position and scale with the
        // default duration.
        Handler(Looper.getMainLooper()).postDelayed({
            for (i in 0 until gameTypesContainer.childCount) {
                val child = gameTypesContainer.getChildAt(i)
                if (child.visibility != View.GONE) {
                    GamePlayEntranceRunnable(this, child, i).run()
                }
            }
        }, 100)
    }

    override fun onResume() {
        super.onResume()
        fetchWalletBalance()
        CoroutineScope(Dispatchers.IO).launch {
            fetchNotificationCount()
        }
    }

    private fun fetchWalletBalance() {
        // The phone number stored under user_mobile is the only key for the balance request.
        // Without it the method returns, and the balance text stays as the layout left it.
        val prefs = getSharedPreferences("laxmi777_prefs", MODE_PRIVATE)
        val mobile = prefs.getString("user_mobile", null)?.trim() ?: return

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(
                    mapOf("mobile" to mobile)
                )
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success == true) {
                        // The server's thousands separators are removed before parsing. A missing
                        // or blank balance becomes "0", so it shows as ₹0.00.
                        val balStr = body.data?.balance?.replace(",", "")?.trim() ?: ""
                        val finalBalStr = if (balStr.isEmpty()) "0" else balStr

                        // Example: "1,234.5" becomes "1234.5", which is then shown as ₹1,234.50. A
                        // value that cannot be parsed, such as "abc", is shown as it is, as ₹abc.
                        val formatted = try {
                            val parsed = finalBalStr.toDouble()
                            // Locale.US fixes the comma as the grouping mark and the dot as the
                            // decimal mark, whatever the device locale is.
                            String.format(Locale.US, "₹%,.2f", parsed)
                        } catch (e: Exception) {
                            "₹$finalBalStr"
                        }

                        // Views may only be touched on the main thread, so the formatted text is
                        // posted there. An unsuccessful response, success not being true, or any
                        // exception leaves the old text in place.
                        withContext(Dispatchers.Main) {
                            walletBalance.text = formatted
                        }
                    }
                }
            } catch (e: Exception) {
                // Silent fail
            }
        }
    }

    /**
     * The message combines the chosen type with the current game name, for example "Jodi is closed
     * for" followed by that name.
     */
    fun showGameClosed(gameType: String) {
        Toast.makeText(
            this,
            "$gameType is closed for $gameName",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity in the task is brought forward
        // and the screens above it are removed, instead of a new one being stacked. This screen
        // then finishes itself.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The Up arrow only finishes this screen, which returns to whatever is below it in the
        // back stack, while the back button always goes to HomeActivity.
        finish()
        return true
    }

    fun isTypeDisabled(gameType: String): Boolean {
        // For Gali Disawar, jodi types are never disabled, even in close-session-only mode.
        if (isGaliDisawar && (gameType == "Jodi" || gameType == "Jodi Bulk")) {
            return false
        }
        // Otherwise a type counts as disabled only when close-session-only is set and the name
        // matches one of these four strings exactly.
        val closeOnlyTypes = listOf("Jodi", "Jodi Bulk", "Full Sangam", "Group Jodi")
        return closeSessionOnly && gameType in closeOnlyTypes
    }

    fun openGameType(gameType: String, gtype: Int, target: Class<*>) {
        val intent = Intent(this, target).apply {
            putExtra("game_id", gameId)
            putExtra("game_name", gameName)
            putExtra("game_type", gameType)
            putExtra("gtype", gtype)
            putExtra("open_time", openTime)
            putExtra("close_time", closeTime)
            putExtra("close_session_only", closeSessionOnly)
            // Starline screens always get force_open_session_only set to true. Other games leave
            // the extra absent rather than sending false.
            if (isStarline) {
                putExtra("force_open_session_only", true)
            }
            // The Gali Disawar flag is passed on only when it is true, so the target screen sees
            // it as absent for all other games.
            if (isGaliDisawar) {
                putExtra("is_gali_disawar", true)
            }
        }
        startActivity(intent)
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    }
}
