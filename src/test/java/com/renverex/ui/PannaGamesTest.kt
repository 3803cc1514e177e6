/*
 * Robolectric tests for the panna betting screens. Each screen is opened with the extras the game
 * chooser sends, fed panas through its fields, grid or session menu, and then submitted. setUp
 * funds a logged-in user with 100, and open waits until the wallet shows ₹150.00 before the test
 * goes on. Screen messages are read as the newest toast after a tap and an idle of the main
 * looper. recordedBids and balance then ask the server what was stored, so each test checks both
 * the screen and the server's records. tearDown restores the default time zone after every test.
 */
package com.renverex.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.validation.PanaValidator
import com.renverex.R
import com.renverex.TestBackend
import com.renverex.TestBackend.clockAt
import com.renverex.TestBackend.waitFor
import com.renverex.network.RetrofitClient
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PannaGamesTest {
    private lateinit var mobile: String
    /**
     * Captured when the test instance is created, then put back by tearDown, so a zone set during
     * one test does not reach the next.
     */
    private val savedZone: TimeZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TestBackend.start()
        mobile = TestBackend.loggedInUser("Ravi", "pass1234")
        TestBackend.fund(mobile, 100)
    }

    @After
    fun tearDown() = TimeZone.setDefault(savedZone)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /** A screen opened as the game chooser opens it, with its wallet balance loaded. */
    private fun <T : Activity> open(cls: Class<T>, gtype: Int, open: String = "", close: String = "", closeOnly: Boolean = false): T {
        // On PannaActivity, gtype decides which panas count as valid. The tests use 4 for double
        // panas, 3 for single panas and 5 for a set of ten.
        val intent = Intent().putExtra("game_id", 1).putExtra("game_name", "KALYAN").putExtra("game_type", "Game")
            .putExtra("gtype", gtype).putExtra("open_time", open).putExtra("close_time", close)
            .putExtra("close_session_only", closeOnly)
        val page = Robolectric.buildActivity(cls, intent).setup().get()
        // The amount is the 100 funded in setUp on top of what the account already held. Waiting
        // for it also means the wallet reply has arrived before any tap.
        waitFor("balance") { page.text(R.id.tvWalletBalance) == "₹150.00" }
        return page
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * If the tap showed no toast, an earlier one is returned.
     */
    private fun Activity.tap(id: Int): String? {
        findViewById<View>(id).performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the grid cells showing these panas. */
    private fun Activity.pick(vararg panas: String) {
        val grid = findViewById<RecyclerView>(R.id.rvPanas)
        // An exact 1080 by 20000 measure and layout make the RecyclerView bind every cell as a
        // child at once. It only creates children that fit its height, so a short grid would leave
        // later panas out of reach.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 20000)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.tvPana)?.text.toString() in panas }.forEach { it.performClick() }
        idle()
    }

    /** (game type, session, panna, amount) of every bid the stand-in holds, sorted. */
    private fun recordedBids(): List<String> =
        runBlocking { RetrofitClient.apiService.getBidHistory(mapOf("mobile" to mobile)) }.body()!!.data!!.bids!!
            .map { "${it.gameType}/${it.session}/${it.digits!!.openPanna!!.ifEmpty { it.digits!!.closePanna }}/${it.amount}" }.sorted()

    /**
     * Commas are stripped before parsing, so a grouped amount such as 1,050.00 still parses.
     */
    private fun balance(): Double =
        runBlocking { RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile)) }.body()!!.data!!.balance!!.replace(",", "").toDouble()

    /** Taps the session pill and picks an item of its menu (1 = Open, 2 = Close). */
    private fun Activity.chooseSession(item: Int, pill: Int = R.id.tvSessionPill) {
        tap(pill)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The choice is passed straight to the popup's item listener through its shadow, which
        // runs the same code a tap on that item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /**
     * Clicks submit, waits until the screen finishes itself, then checks the toast left by the
     * submit.
     */
    private fun submitted(page: Activity, toast: String) {
        page.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor("submit") { page.isFinishing }
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun doublePannaChecksEachPanaThenPlacesTheList() {
        val page = open(PannaActivity::class.java, 4)
        assertEquals("Please enter Pana", page.tap(R.id.btnAdd))
        page.type(R.id.etPana, "12")
        assertEquals("Please enter valid 3-digit Pana", page.tap(R.id.btnAdd))
        page.type(R.id.etPana, "123")
        // 123 has three different digits, so it is not a double pana.
        assertEquals("'123' is not a valid Double Pana. Please select from suggestions.", page.tap(R.id.btnAdd))
        page.type(R.id.etPana, "001")
        page.type(R.id.etPoints, "0")
        assertEquals("Please enter valid points", page.tap(R.id.btnAdd))
        // The points check comes after the pana check, and by then the field holds the normalized
        // pana: 001 becomes 100, with 0 ranked after 9.
        assertEquals("100", page.text(R.id.etPana))
        page.type(R.id.etPoints, "5")
        page.tap(R.id.btnAdd)
        // The minimum-bid refusal comes after the tap has returned, so it is awaited.
        waitFor("limit") { ShadowToast.getTextOfLatestToast() == "Minimum bid is ₹10" }
        page.type(R.id.etPoints, "20")
        page.tap(R.id.btnAdd)
        waitFor("add") { ShadowToast.getTextOfLatestToast() == "Bid added for 100!" }
        // Switching to CLOSE before the next add makes that bid a close-session one.
        page.chooseSession(2)
        assertEquals("CLOSE", page.text(R.id.tvSessionPill))
        page.type(R.id.etPana, "955")
        page.type(R.id.etPoints, "30")
        page.tap(R.id.btnAdd)
        // 955 is normalized to 559 before it is added.
        waitFor("add") { ShadowToast.getTextOfLatestToast() == "Bid added for 559!" }
        assertEquals("50", page.text(R.id.tvTotalPoints))
        submitted(page, "Bids placed successfully!")
        // Both bids reach the server as Double Panna with their own sessions and amounts. 20 + 30
        // = 50 off 150 leaves 100.
        assertEquals(listOf("Double Panna/close/559/30", "Double Panna/open/100/20"), recordedBids())
        assertEquals(100.0, balance(), 0.001)
    }

    @Test
    fun singlePanaBulkPlacesTheTappedPanas() {
        val page = open(SinglePanaBulkActivity::class.java, 3)
        // Submitting with no cell picked is refused before the points are looked at.
        assertEquals("Please select at least one Pana", page.tap(R.id.btnSubmit))
        page.pick("128", "290")
        page.type(R.id.etPoints, "0")
        assertEquals("Please enter valid points", page.tap(R.id.btnSubmit))
        page.type(R.id.etPoints, "15")
        // The preview multiplies the number of picked cells by the points: 2 × 15 = 30, so 150 −
        // 30 leaves 120.
        assertEquals("2 Panas x ₹15 = ₹30", page.text(R.id.tvTotalPreview))
        submitted(page, "2 bids placed successfully!")
        assertEquals(listOf("Single Panna/open/128/15", "Single Panna/open/290/15"), recordedBids())
        assertEquals(120.0, balance(), 0.001)
    }

    @Test
    fun doublePanaBulkPlacesOneCloseBid() {
        val page = open(DoublePanaBulkActivity::class.java, 4)
        page.chooseSession(2)
        assertEquals("CLOSE", page.text(R.id.tvSessionPill))
        page.pick("550")
        page.type(R.id.etPoints, "25")
        submitted(page, "1 bids placed successfully!")
        assertEquals(listOf("Double Panna/close/550/25"), recordedBids())
        // 150 − 25 = 125.
        assertEquals(125.0, balance(), 0.001)
    }

    @Test
    fun spDpTpFetchesTheDigitsPanasAndPlacesThemAll() {
        val page = open(SPDPTPActivity::class.java, 5)
        assertEquals("Please fetch panas first", page.tap(R.id.btnSubmit))
        page.type(R.id.etDigit, "1")
        // A digit alone is not enough; at least one of the three checkboxes must be ticked.
        assertEquals("Please select at least one pana type (SP, DP, or TP)", page.tap(R.id.btnFetchPanas))
        listOf(R.id.cbSinglePana, R.id.cbDoublePana, R.id.cbTriplePana).forEach { page.findViewById<CheckBox>(it).isChecked = true }
        // For digit 1, all three types give 12 single, 9 double and 1 triple pana, 22 in all.
        assertEquals("22 panas added for digit 1", page.tap(R.id.btnFetchPanas))
        page.type(R.id.etDigit, "1")
        // Fetching the same digit again adds nothing, because all of its panas are already in the
        // list.
        assertEquals("All panas for digit 1 are already added", page.tap(R.id.btnFetchPanas))
        assertEquals("SP: 12 | DP: 9 | TP: 1", page.text(R.id.tvPanaBreakdown))
        // The chips are in pana order: the first is 100 (DP); remove it.
        val grid = page.findViewById<RecyclerView>(R.id.rvPanas)
        // Layout makes the grid bind its chips so the first one can be read and removed.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        assertEquals("100", grid.getChildAt(0).findViewById<TextView>(R.id.tvPanaNumber).text.toString())
        grid.getChildAt(0).findViewById<View>(R.id.btnRemove).performClick()
        // Removing 100 lowers only the double count, from 9 to 8.
        assertEquals("SP: 12 | DP: 8 | TP: 1", page.text(R.id.tvPanaBreakdown))
        page.type(R.id.etPoints, "10")
        // 21 panas × 10 = 210, which is more than the 150 available.
        assertEquals("21 Panas x ₹10 = ₹210", page.text(R.id.tvTotalPreview))
        page.tap(R.id.btnSubmit)
        waitFor("balance check") { ShadowToast.getTextOfLatestToast() == "Insufficient balance. Available: ₹150.00" }
        // The refusal leaves submit enabled for another try, and no bid reaches the server.
        assertTrue(page.findViewById<View>(R.id.btnSubmit).isEnabled)
        assertEquals(emptyList<String>(), recordedBids())
        // At 5 points the 21 panas cost 105, which fits within 150.
        page.type(R.id.etPoints, "5")
        // On this screen the session menu opens from sessionPillContainer rather than from the
        // pill itself.
        page.chooseSession(2, R.id.sessionPillContainer)
        assertEquals("CLOSE", page.text(R.id.tvSessionPill))
        submitted(page, "21 bids placed successfully!")
        val bids = recordedBids()
        assertEquals(21, bids.size)
        // By kind: 8 double, 12 single and 1 triple, all in the close session. 150 − 105 leaves
        // 45.
        assertEquals(listOf(8, 12, 1), listOf("Double", "Single", "Triple").map { k -> bids.count { it.startsWith("$k Panna/close/") } })
        assertEquals(45.0, balance(), 0.001)
    }

    @Test
    fun spMotorBidsOnEveryPanaOfTheDigits() {
        val page = open(MotorActivity::class.java, 3)
        assertEquals("Please select at least one Pana", page.tap(R.id.btnAdd))
        page.type(R.id.etDigits, "1234")
        page.type(R.id.etPoints, "0")
        assertEquals("Please enter valid points", page.tap(R.id.btnAdd))
        page.type(R.id.etPoints, "10")
        // Digits 1234 give every ascending three-digit choice, C(4,3) = 4 panas: 123, 124, 134 and
        // 234. At 10 points each that is 40 points, leaving 110.
        assertEquals("4 bids added!", page.tap(R.id.btnAdd))
        assertEquals("", page.text(R.id.etDigits))
        assertEquals("40", page.text(R.id.tvTotalPoints))
        submitted(page, "Bids placed successfully!")
        assertEquals(listOf("123", "124", "134", "234").map { "Single Panna/open/$it/10" }, recordedBids())
        assertEquals(110.0, balance(), 0.001)
    }

    @Test
    fun groupPanaChecksTheLimitsThenPlacesThePanas() {
        val page = open(GroupPanaActivity::class.java, 3)
        // 137 and 777 are picked from the grid; the server stores them as a Single Panna and a
        // Triple Panna.
        page.pick("137", "777")
        page.type(R.id.etPoints, "5")
        page.tap(R.id.btnSubmit)
        waitFor("limit") { ShadowToast.getTextOfLatestToast() == "Minimum bid is ₹10" }
        page.type(R.id.etPoints, "10")
        submitted(page, "2 bids placed successfully!")
        assertEquals(listOf("Single Panna/open/137/10", "Triple Panna/open/777/10"), recordedBids())
        assertEquals(130.0, balance(), 0.001)
    }

    @Test
    fun closedSessionsSendNothing() {
        // Under clockAt(6), a 05:00 AM open time counts as past, as the refusals below quote.
        clockAt(6)
        val panna = open(PannaActivity::class.java, 3, "05:00 AM", "05:30 AM")
        panna.type(R.id.etPana, "128")
        panna.type(R.id.etPoints, "10")
        assertEquals("Open session is closed! Closed at 05:00 AM", panna.tap(R.id.btnAdd))
        val bulk = open(SinglePanaBulkActivity::class.java, 3, "05:00 AM", "05:30 AM")
        bulk.pick("128")
        bulk.type(R.id.etPoints, "10")
        assertEquals("Open session is closed! Closed at 05:00 AM", bulk.tap(R.id.btnSubmit))
        // With close_session_only set, the bulk screen starts on CLOSE.
        assertEquals("CLOSE", open(SinglePanaBulkActivity::class.java, 3, closeOnly = true).text(R.id.tvSessionPill))
        val spdptp = open(SPDPTPActivity::class.java, 5, "05:00 AM", "07:00 AM")
        // With only its 05:00 AM open time past, SPDPTP starts on CLOSE instead of refusing.
        assertEquals("CLOSE", spdptp.text(R.id.tvSessionPill))
        // No bid reached the server, so the balance is still 150.
        assertEquals(emptyList<String>(), recordedBids())
        assertEquals(150.0, balance(), 0.001)
    }

    @Test
    fun panaTablesHoldEachDigitsPanas() {
        // A pana's digit is the sum of its digits mod 10; for example, 128 sums to 11, giving 1.
        fun sum(p: String) = p.sumOf { it - '0' } % 10
        for (d in 0..9) {
            // For each digit: 12 panas with three different digits, 9 with two, and triples with
            // one, each summing to that digit.
            assertEquals(12, SPDPTPActivity.singlePanas[d]!!.count { it.toSet().size == 3 && sum(it) == d })
            assertEquals(9, SPDPTPActivity.doublePanas[d]!!.size)
            assertTrue(SPDPTPActivity.doublePanas[d]!!.all { it.toSet().size == 2 && sum(it) == d })
            assertTrue(SPDPTPActivity.triplePanas[d]!!.all { it.toSet().size == 1 && sum(it) == d })
        }
        // normalizePana orders the digits ascending with 0 after 9 (821 gives 128, 029 gives 290)
        // and returns null for input containing a non-digit.
        assertEquals("128", PanaValidator.normalizePana("821"))
        assertEquals("290", PanaValidator.normalizePana("029"))
        assertNull(PanaValidator.normalizePana("12a"))
        val triple = open(PannaActivity::class.java, 5)
        assertEquals(10, triple.validPanas.size)
        assertFalse("100" in triple.validPanas)
    }
}
