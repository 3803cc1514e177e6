/*
 * Exercises the game chooser and the single digit, bulk, jodi, jodi bulk and group jodi bid
 * screens against TestBackend, each test with a newly registered, logged-in user. A typical test
 * funds the wallet and starts the screen with extras from market. It checks the local refusals,
 * then triggers a balance refusal. Setting openTime or closeTime to "00:00" makes a session count
 * as passed, and the test then restores "" and submits. placed then confirms that the screen
 * finished, the wallet dropped by the total and the history holds exactly the expected digits.
 * Replies arrive on other threads, so waitFor drains the main looper until they show.
 */
package com.renverex.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renverex.R
import com.renverex.TestBackend
import com.renverex.TestBackend.waitFor
import com.renverex.network.BidHistoryItem
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DigitGamesTest {
    /**
     * setUp registers a new user for every test, so balance and history start fresh. These tests
     * expect a balance of 50 before any funding.
     */
    private lateinit var mobile: String

    @Before
    fun setUp() {
        TestBackend.start()
        mobile = TestBackend.loggedInUser("Ravi", "pass1234")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /** The extras GamePlayActivity sends; an empty time means no time limit. */
    private fun market(cls: Class<*>, gtype: Int, open: String = "", close: String = "", gali: Boolean = false) =
        Intent(RuntimeEnvironment.getApplication(), cls).putExtra("game_id", 2).putExtra("game_name", "SRIDEVI")
            .putExtra("gtype", gtype).putExtra("open_time", open).putExtra("close_time", close)
            .putExtra("close_session_only", false).putExtra("is_gali_disawar", gali)

    /**
     * Builds whichever activity the intent names, runs setup and drains the looper. Work posted
     * during creation, such as finishing on a closed market, has therefore run before the test
     * looks.
     */
    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
        idle()
        return page
    }

    /**
     * Separators are removed before parsing, so "1,050.00" reads as 1050.0.
     */
    private fun balance(): Double = runBlocking {
        RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile)).body()!!.data!!.balance!!.replace(",", "").toDouble()
    }

    /**
     * The history is asked for with an empty date, and a missing body or list counts as no bids.
     */
    private fun history(): List<BidHistoryItem> = runBlocking {
        RetrofitClient.apiService.getBidHistory(mapOf("mobile" to mobile, "date" to "")).body()?.data?.bids ?: emptyList()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Returns the latest toast after the click. If the click showed none, this is an earlier
     * toast, so callers compare exact texts.
     */
    private fun Activity.tap(id: Int): String? {
        findViewById<View>(id).performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Checks the balance by subtraction, for example 1050 − 60 = 990. It also checks the set of
     * digits (openDigit, or closeDigit when openDigit is empty) and that every bid carries
     * "SRIDEVI", the name market sends.
     */
    private fun placed(page: Activity, before: Double, total: Double, vararg digits: String) {
        waitFor("the bids to be placed") { page.isFinishing }
        assertEquals(before - total, balance(), 0.001)
        val shown = history()
        assertEquals(digits.toSet(), shown.map { it.digits!!.openDigit!!.ifEmpty { it.digits!!.closeDigit!! } }.toSet())
        assertTrue(shown.all { it.game == "SRIDEVI" })
    }

    @Test
    fun chooserOpensEachGameWithTheMarketsExtrasAndBlocksCloseOnlyJodi() {
        // The chooser passes the market's times through unchanged, so distinct values are used
        // here to check them.
        val intent = market(GamePlayActivity::class.java, 0, "11:35 AM", "12:35 PM")
        val chooser = start<GamePlayActivity>(intent)
        val expected = listOf(
            Triple("btnSingleDigit", SingleDigitActivity::class.java, 1), Triple("btnSingleDigitBulk", SingleDigitBulkActivity::class.java, 1),
            Triple("btnJodi", JodiActivity::class.java, 2), Triple("btnJodiBulk", JodiBulkActivity::class.java, 2),
            Triple("btnGroupJodi", GroupJodiActivity::class.java, 2), Triple("btnTriplePanna", PannaActivity::class.java, 5))
        // Each card must start its own screen with the gtype from the table and forward the
        // market's name and times. The card id is used as the assertion message.
        for ((card, screen, gtype) in expected) {
            chooser.findViewById<View>(chooser.resources.getIdentifier(card, "id", chooser.packageName)).performClick()
            val next = shadowOf(chooser).nextStartedActivity
            assertEquals(card, screen.name, next.component!!.className)
            assertEquals(card, gtype, next.getIntExtra("gtype", 0))
            assertEquals("SRIDEVI", next.getStringExtra("game_name"))
            assertEquals("11:35 AM", next.getStringExtra("open_time"))
            assertEquals("12:35 PM", next.getStringExtra("close_time"))
        }
        // With close_session_only set, the Jodi card is refused with a toast and starts nothing.
        val closeOnly = start<GamePlayActivity>(intent.putExtra("close_session_only", true))
        closeOnly.findViewById<View>(closeOnly.resources.getIdentifier("btnJodi", "id", closeOnly.packageName)).performClick()
        assertEquals("Jodi is closed for SRIDEVI", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(closeOnly).nextStartedActivity)
        // Gali Disawar: the digit cards are Left / Right Digit on the single digit screen.
        val gali = start<GamePlayActivity>(market(GamePlayActivity::class.java, 0, gali = true))
        // On a Gali Disawar market, the bulk single-digit card opens SingleDigitActivity as "Right
        // Digit" and forces the close session.
        gali.findViewById<View>(gali.resources.getIdentifier("btnSingleDigitBulk", "id", gali.packageName)).performClick()
        val right = shadowOf(gali).nextStartedActivity
        assertEquals(SingleDigitActivity::class.java.name, right.component!!.className)
        assertEquals("Right Digit", right.getStringExtra("game_type"))
        assertTrue(right.getBooleanExtra("force_close_session_only", false))
    }

    @Test
    fun singleDigitPlacesAmountsForDigitsAndChecksFirst() {
        // A fund of 1000 plus the starting 50 gives the ₹1050.00 quoted in the refusal below.
        TestBackend.fund(mobile, 1000)
        val page = start<SingleDigitActivity>(market(SingleDigitActivity::class.java, 1))
        assertEquals("Enter amount for at least one digit", page.tap(R.id.btnSubmit))
        // 10000 on one digit exceeds 1050, so the balance check refuses it before any bid is made
        // and the history stays empty.
        page.type(R.id.etDigit2, "10000")
        page.tap(R.id.btnSubmit)
        waitFor("the balance check") { ShadowToast.getTextOfLatestToast() == "Insufficient balance. Available: ₹1050.00" }
        assertTrue(history().isEmpty())
        // The open time passes while the screen is open: the Open bid is refused and Close chosen.
        page.openTime = "00:00"
        assertEquals("Session closed. Clear amounts and try again.", page.tap(R.id.btnSubmit))
        // After refusing the Open bid, the screen selects Close itself.
        assertEquals("Close", page.selectedSession)
        assertTrue(history().isEmpty())
        page.openTime = ""
        // 10 on digit 2 and 50 on digit 7 total 60, taking 1050 to 990.
        page.type(R.id.etDigit2, "10")
        page.type(R.id.etDigit7, "50")
        page.tap(R.id.btnSubmit)
        placed(page, 1050.0, 60.0, "2", "7")
        // The bids follow the session chosen above, so both are close bids.
        assertTrue(history().all { it.session == "close" && it.gameType == "Single Digit" })
    }

    @Test
    fun singleDigitBulkAddsTappedDigitsAtThePointsAndChecksFirst() {
        // A fund of 500 plus the starting 50 gives the ₹550.00 quoted below.
        TestBackend.fund(mobile, 500)
        val page = start<SingleDigitBulkActivity>(market(SingleDigitBulkActivity::class.java, 1))
        assertEquals("Please add at least one bid", page.tap(R.id.btnSubmit))
        // Tapping a digit before any points are entered is refused.
        assertEquals("Please enter valid points", page.tap(R.id.btnDigit3))
        page.type(R.id.etPoints, "600")
        page.tap(R.id.btnDigit3)
        page.tap(R.id.btnSubmit)
        waitFor("the balance check") { ShadowToast.getTextOfLatestToast() == "Insufficient balance. Available: ₹550.00" }
        // The queued bids are cleared directly on the field to start the list again.
        page.bids.clear()
        page.type(R.id.etPoints, "20")
        page.tap(R.id.btnDigit3)
        // The close time has passed and Close is selected, so the submit below is refused. Digits
        // 3 and 8 stay queued at 20 each.
        page.closeTime = "00:00"
        page.selectedSession = "Close"
        page.tap(R.id.btnDigit8)
        assertEquals("Close session is closed! Closed at 00:00", page.tap(R.id.btnSubmit))
        assertTrue(history().isEmpty())
        // Once the time limit is removed, the same queue of 2 × 20 = 40 goes through, taking 550
        // to 510.
        page.closeTime = ""
        page.tap(R.id.btnSubmit)
        placed(page, 550.0, 40.0, "3", "8")
    }

    @Test
    fun jodiAddsDeletesAndSubmitsBids() {
        // A fund of 200 plus the starting 50 gives 250.
        TestBackend.fund(mobile, 200)
        val page = start<JodiActivity>(market(JodiActivity::class.java, 2))
        assertEquals("Please add at least one bid", page.tap(R.id.btnSubmit))
        assertEquals("Please enter Jodi", page.tap(R.id.btnAdd))
        page.type(R.id.etJodi, "45")
        assertEquals("Please enter valid points", page.tap(R.id.btnAdd))
        // "7" is stored as "07", as the check after deletion shows. The points 20 + 30 + 300 = 350
        // exceed 250.
        for ((jodi, points) in listOf("45" to "20", "7" to "30", "99" to "300")) {
            page.type(R.id.etJodi, jodi)
            page.type(R.id.etPoints, points)
            val count = page.bids.size
            page.tap(R.id.btnAdd)
            // A bid is added asynchronously, so each round waits for the list to grow by one.
            waitFor("bid $jodi") { page.bids.size == count + 1 }
        }
        assertEquals("350", page.totalPointsView.text.toString())
        page.tap(R.id.btnSubmit)
        waitFor("the balance check") { ShadowToast.getTextOfLatestToast() == "Insufficient balance. Available: ₹250.00" }
        // Delete the 99 row with its own button.
        val rows = page.findViewById<RecyclerView>(R.id.rvBids)
        // RecyclerView creates its row views only after measure and layout. An exact 1080×1920
        // size lays out all three rows, so child 2 is the "99" row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(2).findViewById<View>(R.id.btnDelete).performClick()
        assertEquals(listOf("45", "07"), page.bids.map { it.digit })
        // Without the 300-point row the total is 20 + 30 = 50, which takes 250 to 200 on submit.
        assertEquals("50", page.totalPointsView.text.toString())
        page.tap(R.id.btnSubmit)
        placed(page, 250.0, 50.0, "45", "07")
        assertTrue(history().all { it.gameType == "Jodi Digit" && it.session == "open" })
    }

    @Test
    fun jodiClosesAfterOpenTimeButGaliJodiRunsUntilCloseTime() {
        // On a plain market, an open time that has already passed finishes the jodi screen as soon
        // as it starts.
        val closed = start<JodiActivity>(market(JodiActivity::class.java, 2, open = "00:00"))
        assertTrue(closed.isFinishing)
        assertEquals("Jodi betting requires Open session. Market is closed.", ShadowToast.getTextOfLatestToast())
        // A Gali market ignores the passed open time. It is refused only at submit, once the close
        // time has passed; the screen then finishes and places nothing.
        val gali = start<JodiActivity>(market(JodiActivity::class.java, 2, open = "00:00", gali = true))
        assertFalse(gali.isFinishing)
        gali.type(R.id.etJodi, "12")
        gali.type(R.id.etPoints, "10")
        gali.tap(R.id.btnAdd)
        waitFor("the Gali bid") { gali.bids.size == 1 }
        gali.closeTime = "00:00"
        gali.tap(R.id.btnSubmit)
        assertTrue(gali.isFinishing)
        assertEquals(gali.getString(R.string.gali_jodi_closed), ShadowToast.getTextOfLatestToast())
        assertTrue(history().isEmpty())
    }

    @Test
    fun jodiBulkPlacesEachJodiAtThePointsAndChecksFirst() {
        // A fund of 100 plus the starting 50 gives 150.
        TestBackend.fund(mobile, 100)
        val page = start<JodiBulkActivity>(market(JodiBulkActivity::class.java, 2))
        assertEquals("Please enter a Jodi number", page.tap(R.id.btnAdd))
        assertEquals("Please add at least one bid", page.tap(R.id.btnSubmit))
        // "4" is padded to "04" when added.
        page.type(R.id.etJodi, "4")
        page.tap(R.id.btnAdd)
        page.type(R.id.etJodi, "56")
        page.tap(R.id.btnAdd)
        assertEquals(listOf("04", "56"), page.bidList)
        // Once bids exist, submitting without points is refused for the points instead.
        assertEquals("Please enter valid points", page.tap(R.id.btnSubmit))
        // Two jodis at 100 each, 200 in all, exceed 150.
        page.type(R.id.etPoints, "100")
        page.tap(R.id.btnSubmit)
        waitFor("the balance check") { ShadowToast.getTextOfLatestToast() == "Insufficient balance. Available: ₹150.00" }
        page.openTime = "00:00"
        page.type(R.id.etPoints, "15")
        assertEquals("Open session is closed! Jodi betting requires Open session.", page.tap(R.id.btnSubmit))
        assertTrue(history().isEmpty())
        page.openTime = ""
        // Two jodis at 15 each total 30, taking 150 to 120, and the success toast counts the bids.
        page.tap(R.id.btnSubmit)
        placed(page, 150.0, 30.0, "04", "56")
        assertEquals("2 bids placed successfully!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun groupJodiSelectsClearsAndPlacesThePickedJodis() {
        // No funding here, so only the starting 50 is available.
        val page = start<GroupJodiActivity>(market(GroupJodiActivity::class.java, 2))
        assertEquals("Please add at least one bid", page.tap(R.id.btnSubmit))
        page.tap(R.id.btnSelectAll)
        // Select all picks 100 jodis, and 10 points each, 1000 in all, exceeds 50.
        assertEquals(100, page.selectedJodis.size)
        page.type(R.id.etPoints, "10")
        page.tap(R.id.btnSubmit)
        waitFor("the balance check") { ShadowToast.getTextOfLatestToast() == "Insufficient balance. Available: ₹50.00" }
        page.tap(R.id.btnClear)
        assertTrue(page.selectedJodis.isEmpty())
        val grid = page.findViewById<RecyclerView>(R.id.rvJodis)
        // The grid creates its cells only after measure and layout. Cells 12 and 34 hold the jodis
        // "12" and "34", as the set check shows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        grid.getChildAt(12).performClick()
        grid.getChildAt(34).performClick()
        assertEquals(setOf("12", "34"), page.selectedJodis)
        // Zero points are refused like missing points.
        page.type(R.id.etPoints, "0")
        assertEquals("Please enter valid points", page.tap(R.id.btnSubmit))
        page.type(R.id.etPoints, "20")
        page.openTime = "00:00"
        assertEquals("Open session is closed! Jodi betting requires Open session.", page.tap(R.id.btnSubmit))
        page.openTime = ""
        page.tap(R.id.btnSubmit)
        // Two jodis at 20 each total 40, taking 50 to 10.
        placed(page, 50.0, 40.0, "12", "34")
    }
}
