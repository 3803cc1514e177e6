/*
 * Robolectric tests for the sangam bid screens, the starline and gali/disawar lists, and the
 * market-time helpers, run against TestBackend with a logged-in user. clockAt(hour) fixes the time
 * of day, so a market opening at 09:30 AM is still ahead at 6 and already past at 12. Bid screens
 * are driven through their fields and buttons, and the bids and balance the backend recorded are
 * then checked through RetrofitClient. List rows are laid out by hand, because the screens'
 * RecyclerViews have no parent that gives them a size.
 */
package com.renverex.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bidding.GameClickListener
import app.bidding.GameOpenTimeComparator
import app.bidding.MarketState
import app.bidding.MarketTimeUtils
import com.renverex.R
import com.renverex.TestBackend
import com.renverex.TestBackend.clockAt
import com.renverex.TestBackend.waitFor
import com.renverex.network.BidHistoryItem
import com.renverex.network.Game
import com.renverex.network.RetrofitClient
import java.text.SimpleDateFormat
import java.time.LocalTime
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MarketsTest {
    private lateinit var mobile: String
    /**
     * Saved so tearDown can restore the default zone for later tests.
     */
    private val savedZone: TimeZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TestBackend.start()
        mobile = TestBackend.loggedInUser("Ravi", "pass1234")
    }

    @After
    fun tearDown() = TimeZone.setDefault(savedZone)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Builds the intent a market row would send; the id is fixed at 1 and only name and times
     * vary.
     */
    private fun market(name: String, open: String, close: String) = Intent()
        .putExtra("game_id", 1).putExtra("game_name", name)
        .putExtra("open_time", open).putExtra("close_time", close)

    /**
     * Sets several fields in one call, each given as a view id paired with its text.
     */
    private fun Activity.type(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /**
     * Returns the latest toast after the click; if the click showed none, this is an older toast.
     */
    private fun Activity.tap(id: Int): String? {
        findViewById<View>(id).performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Measures and lays out the list at 1080×4000 so that it creates views for every row; the
     * children come back in screen order.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the bids the backend recorded for this user, not what the screen holds.
     */
    private fun recordedBids(): List<BidHistoryItem> =
        runBlocking { RetrofitClient.apiService.getBidHistory(mapOf("mobile" to mobile)) }.body()!!.data!!.bids!!

    private fun balance(): Double =
        runBlocking { RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile)) }.body()!!.data!!.balance!!.replace(",", "").toDouble()

    @Test
    fun halfSangamSendsBothListedEntries() {
        clockAt(6)
        TestBackend.fund(mobile, 100)
        val page = start(HalfSangamActivity::class.java, market("KALYAN MORNING", "09:30 AM", "10:30 AM"))
        // 50 + 100 = 150.
        waitFor("balance") { page.text(R.id.tvWalletBalance) == "₹150.00" }
        // An open bid pairs the open digit with a close panna; the close bid below pairs the close
        // digit with an open panna.
        page.type(R.id.etOpenDigit to "4", R.id.etClosePanna to "123", R.id.etOpenPoints to "10")
        page.tap(R.id.btnAddOpenBid)
        page.type(R.id.etCloseDigit to "7", R.id.etOpenPanna to "456", R.id.etClosePoints to "20")
        page.tap(R.id.btnAddCloseBid)
        // 10 + 20 = 30.
        assertEquals("30", page.text(R.id.tvTotalPoints))
        page.tap(R.id.btnSubmit)
        waitFor("submit") { page.isFinishing }
        assertEquals(setOf("open" to "4/123/10", "close" to "7/456/20"), recordedBids().map {
            val d = it.digits!!
            // Each bid fills only one digit and one panna, so ifEmpty picks whichever is set: the
            // open bid reads "4/123/10".
            it.session to "${d.openDigit!!.ifEmpty { d.closeDigit }}/${d.closePanna!!.ifEmpty { d.openPanna }}/${it.amount}"
        }.toSet())
        assertEquals(2, recordedBids().size)
        // 150 − 30 = 120.
        assertEquals(120.0, balance(), 0.001)
    }

    @Test
    fun halfSangamChecksAndDeletesTheTappedRow() {
        clockAt(6)
        val page = start(HalfSangamActivity::class.java, market("KALYAN MORNING", "09:30 AM", "10:30 AM"))
        waitFor("balance") { page.text(R.id.tvWalletBalance) == "₹50.00" }
        assertEquals("Please add at least one bid.", page.tap(R.id.btnSubmit))
        page.type(R.id.etOpenDigit to "1", R.id.etClosePanna to "100", R.id.etOpenPoints to "0")
        // Points of 0 are refused even when digit and panna are filled.
        assertEquals("Please enter valid Digit, Panna and Points.", page.tap(R.id.btnAddOpenBid))
        page.type(R.id.etOpenPoints to "40")
        page.tap(R.id.btnAddOpenBid)
        page.type(R.id.etOpenDigit to "2", R.id.etClosePanna to "200", R.id.etOpenPoints to "20")
        page.tap(R.id.btnAddOpenBid)
        // 60 points against a balance of 50: refused although there are only two entries.
        assertEquals("Insufficient balance.", page.tap(R.id.btnSubmit))
        // The first entry now sits in the second row: its delete removes it, not the newer one.
        val rv = page.findViewById<RecyclerView>(R.id.rvBids)
        // Rows are found by their digit, not their position, because the newer entry is listed
        // first.
        rv.rows().first { it.text(R.id.tvDigit) == "1" }.findViewById<View>(R.id.ivDelete).performClick()
        assertEquals(listOf("2"), page.bids.map { it.digit })
        assertEquals("20", page.text(R.id.tvTotalPoints))
    }

    @Test
    fun fullSangamSendsItsEntryAndRefusesBadPoints() {
        clockAt(6)
        val page = start(FullSangamActivity::class.java, market("KALYAN MORNING", "09:30 AM", "10:30 AM"))
        waitFor("balance") { page.text(R.id.tvWalletBalance) == "₹50.00" }
        assertEquals("No bids to submit", page.tap(R.id.btnSubmit))
        page.type(R.id.etOpenPanna to "123", R.id.etClosePanna to "456", R.id.etPoints to "-5")
        assertEquals("Please enter valid points", page.tap(R.id.btnAdd))
        page.type(R.id.etPoints to "60")
        page.tap(R.id.btnAdd)
        // The message reports the list total (60) against the balance (50).
        assertEquals("Insufficient balance! Total: 60, Balance: 50", page.tap(R.id.btnSubmit))
        // The only row is the rejected 60-point bid; deleting it leaves the list empty before a
        // new entry is added.
        page.findViewById<RecyclerView>(R.id.rvBids).rows()[0].findViewById<View>(R.id.ivDelete).performClick()
        page.type(R.id.etOpenPanna to "123", R.id.etClosePanna to "456", R.id.etPoints to "15")
        page.tap(R.id.btnAdd)
        page.tap(R.id.btnSubmit)
        waitFor("submit") { page.isFinishing }
        val bid = recordedBids().single()
        assertEquals(listOf("123", "456", "15"), listOf(bid.digits!!.openPanna, bid.digits!!.closePanna, bid.amount))
        // 50 − 15 = 35.
        assertEquals(35.0, balance(), 0.001)
    }

    @Test
    fun bothSangamScreensCloseAfterTheOpenTime() {
        // At 12 the 09:30 AM open has passed, so both screens refuse on start with a toast and
        // finish.
        clockAt(12)
        val half = start(HalfSangamActivity::class.java, market("KALYAN MORNING", "09:30 AM", "10:30 AM"))
        assertEquals("Half Sangam betting is closed. Open session has ended.", ShadowToast.getTextOfLatestToast())
        assertTrue(half.isFinishing)
        val full = start(FullSangamActivity::class.java, market("KALYAN MORNING", "09:30 AM", "10:30 AM"))
        assertEquals("Full Sangam requires Open session. Market is closed for Full Sangam.", ShadowToast.getTextOfLatestToast())
        assertTrue(full.isFinishing)
    }

    @Test
    fun starlineListsSlotsWithStatesAndResultsAndPlayOpensTheChooser() {
        clockAt(6)
        val page = start(MainStarlineActivity::class.java)
        val rv = page.findViewById<RecyclerView>(R.id.rvStarlineGames)
        waitFor("slots") { rv.adapter != null }
        assertEquals("10-95", page.text(R.id.tvRateSingleDigit))
        val rows = rv.rows()
        // At 06:00 each slot shows its time with a status; only the 10:00 AM slot has a result.
        assertEquals(listOf("10:00 AM RUNNING FOR CLOSE", "01:00 PM RUNNING FOR TODAY", "08:00 PM RUNNING FOR TODAY"),
            rows.map { "${it.text(R.id.tvSlotTime)} ${it.text(R.id.tvSlotStatus)}" })
        assertEquals("236-1", rows[0].text(R.id.tvSlotResult))
        rows[1].findViewById<View>(R.id.btnPlayGame).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(GamePlayActivity::class.java.name, next.component!!.className)
        assertEquals(12, next.getIntExtra("game_id", 0))
        // The game name sent on is the slot time prefixed with "STARLINE ".
        assertEquals("STARLINE 01:00 PM", next.getStringExtra("game_name"))
        assertEquals("01:00 PM", next.getStringExtra("open_time"))
        assertTrue(next.getBooleanExtra("is_starline", false))
    }

    @Test
    fun galiListsGamesDimsClosedOnesAndPlayOpensTheChooser() {
        clockAt(6)
        val page = start(MainGaliDisawarActivity::class.java)
        val rv = page.findViewById<RecyclerView>(R.id.rvGaliGames)
        waitFor("games") { rv.adapter != null }
        val rows = rv.rows()
        // "**" stands in the result column for a game without a result today.
        assertEquals(listOf("GALI Closed for today 47", "DISAWAR Closed for today **", "FARIDABAD Running **"),
            rows.map { "${it.text(R.id.tvGameName)} ${it.text(R.id.tvSlotStatus)} ${it.text(R.id.tvSlotResultToday)}" })
        // A game that is closed for today has its play button disabled.
        assertFalse(rows[0].findViewById<View>(R.id.btnPlayGame).isEnabled)
        rows[2].findViewById<View>(R.id.btnPlayGame).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(GamePlayActivity::class.java.name, next.component!!.className)
        assertEquals(23, next.getIntExtra("game_id", 0))
        assertEquals("06:15 PM", next.getStringExtra("close_time"))
        assertTrue(next.getBooleanExtra("is_gali_disawar", false))
        // The row listener passes a game on only while its market is open.
        val adapter = rv.adapter as MainGaliDisawarActivity.GameListAdapter
        // The listener runs with a null view, acting only on its flag and game.
        GameClickListener(false, adapter, Game(id = 21)).onClick(null)
        assertEquals(null, shadowOf(page).nextStartedActivity)
        GameClickListener(true, adapter, Game(id = 21)).onClick(null)
        assertEquals(21, shadowOf(page).nextStartedActivity.getIntExtra("game_id", 0))
    }

    @Test
    fun historyButtonsOpenTheMatchingWinningSection() {
        fun sectionAfter(page: Activity, button: Int): String? {
            page.findViewById<View>(button).performClick()
            val next = shadowOf(page).nextStartedActivity
            assertEquals(WinningActivity::class.java.name, next.component!!.className)
            return next.getStringExtra("extra_initial_section")
        }
        val starline = start(MainStarlineActivity::class.java)
        assertEquals("STARLINE_WIN", sectionAfter(starline, R.id.btnStarlineResultHistory))
        // The bid history button opens WinningActivity without a section extra.
        assertEquals(null, sectionAfter(starline, R.id.btnStarlineBidHistory))
        val gali = start(MainGaliDisawarActivity::class.java)
        assertEquals("GALI_DISAWAR_WIN", sectionAfter(gali, R.id.btnGaliResultHistory))
        assertEquals("GALI_DISAWAR_BID", sectionAfter(gali, R.id.btnGaliBidHistory))
    }

    @Test
    fun marketStateFollowsTheTimesAndTheForcedFlags() {
        val game = Game(openTime = "10:00 AM", closeTime = "12:00 PM", marketStatus = "open")
        clockAt(9)
        // At 9, before the 10:00 AM open, the market is open for both sessions.
        assertEquals(MarketState.Open, MarketTimeUtils.getMarketState(game, false, false))
        // The third argument set forces Closed even inside the open window.
        assertEquals(MarketState.Closed, MarketTimeUtils.getMarketState(game, false, true))
        // A marketStatus of " Closed " is matched after trimming and regardless of case.
        assertEquals(MarketState.Closed, MarketTimeUtils.getMarketState(game.copy(marketStatus = " Closed "), false, false))
        // A single-session market with its result declared is closed.
        assertEquals(MarketState.Closed, MarketTimeUtils.getMarketState(game, true, false, true))
        clockAt(11)
        // Between open and close, only the close session is left.
        assertEquals(MarketState.CloseSessionOnly, MarketTimeUtils.getMarketState(game, false, false))
        // With the fourth argument set, the same time still counts as Open.
        assertEquals(MarketState.Open, MarketTimeUtils.getMarketState(game, false, false, true))
        clockAt(13)
        assertEquals(MarketState.Closed, MarketTimeUtils.getMarketState(game, false, false))
        // After the close time, the second argument does not reopen the market.
        assertEquals(MarketState.Closed, MarketTimeUtils.getMarketState(game, true, false))
        // parseTime accepts surrounding spaces, lower-case am/pm and a missing leading zero, as
        // well as 24-hour times.
        assertEquals(LocalTime.of(21, 30), MarketTimeUtils.parseTime(" 9:30pm "))
        assertEquals(LocalTime.of(21, 30), MarketTimeUtils.parseTime("21:30"))
    }

    @Test
    fun openTimeComparatorSortsByTimeWithUnreadableTimesLast() {
        // Each name equals its open time, so the sorted names show the order directly.
        val games = listOf("09:30 PM", "soon", "05:00 AM", "11:30 AM").map { Game(gameName = it, openTime = it) }
        val sorted = games.sortedWith(GameOpenTimeComparator(SimpleDateFormat("hh:mm a", Locale.US)))
        // "soon" cannot be parsed and goes after every readable time.
        assertEquals(listOf("05:00 AM", "11:30 AM", "09:30 PM", "soon"), sorted.map { it.gameName })
    }
}
