/*
 * Robolectric tests that drive the account and information screens: passbook, bid and win history,
 * profile, password change, notifications, notice board, game rates and charts. Before each test,
 * setUp calls TestBackend.start and logs a user in, and that user's mobile is what every helper
 * sends. A test opens its screen through start, seeds data through BidBatchApi, RetrofitClient or
 * TestBackend.fund, and waits with waitFor for loads that finish after setup. It then checks
 * views, toasts and the fields the screens expose. Taps are followed by idle, so work the click
 * posts to the main looper has run before the latest toast is read.
 */
package com.renverex.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renverex.R
import com.renverex.TestBackend
import com.renverex.TestBackend.waitFor
import com.renverex.network.BidBatchApi
import com.renverex.network.LoginRequest
import com.renverex.network.RetrofitClient
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * Mobile number returned by the login in setUp. The bids helper and every direct API call in
     * these tests act for it.
     */
    private lateinit var mobile: String

    @Before
    fun setUp() {
        // This runs before each test, so every test starts from TestBackend.start and its own
        // login rather than from what an earlier test left.
        TestBackend.start()
        mobile = TestBackend.loggedInUser("Asha", "pass1234")
    }

    /**
     * Runs the tasks queued on the main looper. Work a click posts, such as showing a toast or
     * updating a view, has then happened before the caller looks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so the
     * returned screen has already begun its loads.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Depth-first walk that collects the TextViews under a view in child order; buttons count too,
     * since Button extends TextView. Callers take the first match, so this order decides which of
     * two equal texts is hit.
     */
    private fun View.textViews(): List<TextView> = when (this) {
        is TextView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).textViews() }
        else -> emptyList()
    }

    /**
     * Kotlin's first throws NoSuchElementException when no TextView in the window shows exactly
     * this text.
     */
    private fun Activity.tapText(text: String) = window.decorView.textViews().first { it.text.toString() == text }.performClick()

    /**
     * Returns the newest toast of the test. If this click showed none, an earlier toast comes back
     * instead.
     */
    private fun Activity.toastAfterTap(button: Int): String? {
        findViewById<View>(button).performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * For each pair, places one open-session SRIDEVI bid of 10, using the pair as the digit key
     * and value. It also always places one MILAN DAY bid of 5 on open digit 3. With pairs for
     * digits 1 and 2 that makes three bids: the tests expect SRIDEVI 1 to win, SRIDEVI 2 to lose
     * and the MILAN DAY bid to stay placed.
     */
    private fun bids(vararg digits: Pair<String, String>) = runBlocking {
        BidBatchApi.post(mobile, "SRIDEVI", digits.map { mapOf("game_type" to "1", "amount" to 10, "session" to "open", it.first to it.second) })
        BidBatchApi.post(mobile, "MILAN DAY", listOf(mapOf("game_type" to "1", "amount" to 5, "session" to "open", "open_digit" to "3")))
    }

    @Test
    fun passbookShowsTheDaysEntriesWithBalancesThatAddUpAndStopsAtToday() {
        // Worked balances, oldest row last. The Credit row goes from 0 to 50, and funding adds
        // 1000 for 1050. The SRIDEVI bid of 10 leaves 1040 and the MILAN DAY bid of 5 leaves 1035.
        // The pending 600 withdrawal moves nothing, so the newest row ends at 1035.
        TestBackend.fund(mobile, 1000)
        bids("open_digit" to "2")
        // A pending withdrawal is off the wallet balance but moves no passbook row.
        runBlocking { RetrofitClient.apiService.submitWithdraw(mapOf("mobile" to mobile, "amount" to "600")) }
        val page = start(PassbookActivity::class.java)
        waitFor("passbook rows") { page.rowBuffer.size == 5 }
        val rows = page.rowBuffer
        assertEquals(listOf("Withdrawal", "Bid Placed - MILAN DAY", "Bid Placed - SRIDEVI", "Wallet Recharge", "Credit"), rows.map { it.title })
        assertEquals(1035.0, rows.first().currBalance, 0.001)
        assertEquals(listOf(0.0, 50.0), rows.last().let { listOf(it.prevBalance, it.currBalance) })
        // A row whose status is not success keeps its balance unchanged. Otherwise a credit adds
        // its amount and a debit takes it off.
        rows.forEach { assertEquals(it.currBalance, it.prevBalance + (if (it.status != "success") 0.0 else if (it.isCredit) it.amount else -it.amount), 0.001) }
        // Rows run newest first, so each row's previous balance must equal the current balance of
        // the row below it.
        rows.zipWithNext().forEach { (newer, older) -> assertEquals(older.currBalance, newer.prevBalance, 0.001) }

        // Back one day: no entries there, so the empty state shows.
        page.tapText("◀")
        waitFor("empty state") { page.findViewById<View>(R.id.emptyStateContainer).visibility == View.VISIBLE }
        // The expected text is the passbook's own subtitle resource rather than a fixed string.
        assertEquals(getString(R.string.empty_state_passbook_subtitle), page.findViewById<TextView>(R.id.tvEmptyStateSubtitle).text.toString())
        // Forward twice: the first step returns to today, the second is refused.
        page.window.decorView.textViews().first { it.text == "▶" }.let { it.performClick(); it.performClick() }
        // Only the day of the year is compared, so the check holds whatever time of day the
        // selected date carries.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), page.selectedDate.get(Calendar.DAY_OF_YEAR))
        // Back on today, the five rows must load again rather than the empty state staying up.
        waitFor("today's rows again") { page.rowBuffer.size == 5 }
    }

    /**
     * Reads a resource from the Robolectric application, so expected texts follow the app's own
     * strings.
     */
    private fun getString(id: Int) = org.robolectric.RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun myBidsShowWonLostAndPlacedAndFilter() {
        bids("open_digit" to "1", "open_digit" to "2")
        val page = start(WinningActivity::class.java)
        // The three rows are the two SRIDEVI bids and the MILAN DAY bid placed by bids.
        waitFor("bid rows") { page.bidRows.size == 3 }
        assertEquals(mapOf("1" to "Won", "2" to "Lost", "3" to "Bid Placed"),
            page.bidRows.associate { it.digits.removePrefix("Digits: ") to it.result })
        // 95 is 9.5 times the 10 staked on the winning bid.
        assertEquals(95.0, page.bidRows.first { it.result == "Won" }.winAmount, 0.001)
        page.findViewById<View>(R.id.rbLost).performClick()
        waitFor("lost filter") { page.bidRows.map { it.result } == listOf("Lost") }
        page.findViewById<View>(R.id.rbPlaced).performClick()
        waitFor("placed filter") { page.bidRows.map { it.result } == listOf("Bid Placed") }
        // The adapter must hold the same single row as bidRows, not the unfiltered list.
        assertEquals(1, page.findViewById<RecyclerView>(R.id.rvHistory).adapter!!.itemCount)
    }

    @Test
    fun winHistorySectionFromTheMarketScreensShowsStatusesAndFilters() {
        bids("open_digit" to "1", "open_digit" to "2")
        // The extra opens WinningActivity on its win-history section. Those rows carry a status
        // and a win amount as text, unlike bidRows, which carry a result and a number.
        val page = start(WinningActivity::class.java, Intent().putExtra("extra_initial_section", "STARLINE_WIN"))
        waitFor("win rows") { page.winRows.size == 3 }
        assertEquals(setOf("Won", "Lost", "Bid Placed"), page.winRows.map { it.status }.toSet())
        assertEquals("95", page.winRows.first { it.status == "Won" }.winAmt)
        page.findViewById<View>(R.id.rbWon).performClick()
        waitFor("won filter") { page.winRows.map { it.status } == listOf("Won") }
        // A day without bids: the list empties and says so.
        page.resultDate.add(Calendar.DAY_OF_MONTH, -1)
        // loadResults is called directly after moving resultDate back one day. Every bid here was
        // placed today, so that day's list must be empty and tvEmpty shown.
        page.loadResults()
        waitFor("empty day") { page.winRows.isEmpty() && page.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
    }

    @Test
    fun profileSaveChecksNameAndEmailThenStoresThem() {
        val page = start(ProfileActivity::class.java)
        // tvJoinedDate starts as "--", so any other text means the profile reply has been applied.
        waitFor("profile loaded") { page.tvJoinedDate.text.toString() != "--" }
        // The mobile is shown behind a +91 prefix and a space.
        assertEquals("+91 $mobile", page.findViewById<TextView>(R.id.tvProfileMobile).text.toString())
        assertEquals("Active", page.tvAccountStatus.text.toString())
        page.etProfileName.setText("A")
        // A one-letter name is refused by the screen's own check.
        assertEquals("Enter a valid name", page.toastAfterTap(R.id.btnSaveProfile))
        page.etProfileName.setText("Ravi Kumar")
        page.etProfileEmail.setText("ravi@")
        assertEquals("Enter a valid email address", page.toastAfterTap(R.id.btnSaveProfile))
        page.etProfileEmail.setText("ravi@example.com")
        page.btnSaveProfile.performClick()
        // The button text changes on the click itself, before the save reply arrives, so it can be
        // read straight after performClick.
        assertEquals("Saving...", page.btnSaveProfile.text.toString())
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "Profile updated successfully" }
        // The initial is the first letter of the saved name.
        assertEquals("R", page.tvProfileInitial.text.toString())
        assertEquals("Ravi Kumar", page.prefManager.userName)
        // Reading the profile back from the server shows that the save reached it, not only the
        // screen and prefManager.
        val stored = runBlocking { RetrofitClient.apiService.getProfile(mapOf("mobile" to mobile)).body()!!.data!! }
        assertEquals("Ravi Kumar" to "ravi@example.com", stored.name to stored.email)
    }

    @Test
    fun changePasswordChecksItsFieldsThenChangesItAndCloses() {
        val page = start(ChangePasswordActivity::class.java)
        // Fills all three fields, taps, and returns the newest toast. Each case below fails
        // exactly one check after passing the earlier ones, so together they pin down the order of
        // the screen's checks.
        fun attempt(current: String, new: String, confirm: String): String? {
            page.currentPasswordInput.setText(current)
            page.newPasswordInput.setText(new)
            page.confirmPasswordInput.setText(confirm)
            return page.toastAfterTap(R.id.btnChangePassword)
        }
        assertEquals("Please enter current password", attempt("", "abcd", "abcd"))
        assertEquals("Please enter new password", attempt("pass1234", "", ""))
        // Three characters are refused and four accepted, so the minimum length is 4.
        assertEquals("New password must be at least 4 characters", attempt("pass1234", "abc", "abc"))
        assertEquals("Please confirm new password", attempt("pass1234", "abcd", ""))
        assertEquals("Passwords do not match", attempt("pass1234", "abcd", "abce"))
        assertEquals("New password must be different from current password", attempt("pass1234", "pass1234", "pass1234"))
        // A wrong current password passes every check on the screen. The server refuses it, and
        // its message is what the toast shows.
        attempt("wrong1", "abcd", "abcd")
        waitFor("server refusal") { ShadowToast.getTextOfLatestToast() == "Current password is incorrect" }
        attempt("pass1234", "newpass9", "newpass9")
        waitFor("changed") { ShadowToast.getTextOfLatestToast() == "Password changed successfully!" }
        // A successful change clears the fields.
        assertEquals("", page.newPasswordInput.text.toString())
        // Advances the looper clock by 1.6 seconds so the screen's delayed close can run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertTrue(page.isFinishing)
        runBlocking {
            // Logging in with each password shows the change reached the server: the new one works
            // and the old one no longer does.
            assertTrue(RetrofitClient.apiService.login(LoginRequest(mobile, "newpass9", null)).body()!!.success)
            assertFalse(RetrofitClient.apiService.login(LoginRequest(mobile, "pass1234", null)).body()!!.success)
        }
    }

    @Test
    fun notificationsListTheServersAndClearTheBadge() {
        // The controller is kept, not just the activity, so the home screen can be paused and
        // resumed later.
        val home = Robolectric.buildActivity(NoticeBoardActivity::class.java).setup()
        val badge = home.get().findViewById<TextView>(R.id.tvNotificationBadge)
        // Before the list is opened, the badge counts three unread notifications.
        waitFor("badge") { badge.visibility == View.VISIBLE && badge.text.toString() == "3" }
        val page = start(NotificationsActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rvNotifications)
        waitFor("notifications") { list.adapter!!.itemCount == 3 && list.visibility == View.VISIBLE }
        // Opening the list stores the highest id, 3, as the last one seen.
        assertEquals(3, page.getSharedPreferences("laxmi777_prefs", 0).getInt("last_seen_notification_id", 0))
        // Pause and resume bring the home screen back as it would come back after leaving the
        // list. With every notification now seen, the badge must be hidden.
        home.pause().resume()
        waitFor("badge cleared") { badge.visibility == View.GONE }
    }

    @Test
    fun noticeBoardShowsTheNoticeAsHtml() {
        val page = start(NoticeBoardActivity::class.java)
        waitFor("notice") { page.findViewById<View>(R.id.noticeCard).visibility == View.VISIBLE }
        val text = page.findViewById<TextView>(R.id.tvNoticeContent).text.toString()
        // The notice must be rendered from HTML: its sentence appears and no literal <p> tag is
        // left. The text itself is passed as the failure message.
        assertTrue(text, text.contains("Deposits are credited after payment is confirmed.") && !text.contains("<p>"))
    }

    @Test
    fun gameRatesShowCardsAndStats() {
        val page = start(GameRatesActivity::class.java)
        waitFor("rate cards") { page.findViewById<LinearLayout>(R.id.ratesContainer).childCount == 7 }
        assertNull("the server's rates, not the fallback list", ShadowToast.getTextOfLatestToast())
        // The games total must match the seven cards.
        assertEquals("7", page.findViewById<TextView>(R.id.tvTotalGames).text.toString())
        assertEquals("₹1L", page.findViewById<TextView>(R.id.tvMaxWin).text.toString())
        assertEquals("1:10000", page.findViewById<TextView>(R.id.tvBestReturn).text.toString())
        val first = page.findViewById<LinearLayout>(R.id.ratesContainer).getChildAt(0)
        assertEquals("9.5x", first.findViewById<TextView>(R.id.tvMultiplier).text.toString())
    }

    @Test
    fun chartsListOpensAChartAndSaysWhenAMarketHasNone() {
        val page = start(ChartsListActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rvCharts)
        waitFor("markets") { list.adapter!!.itemCount == 6 }
        // Measure and layout make the RecyclerView bind its rows as child views. Before layout it
        // has none, so tapRow would find no text.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // The click goes to the parent of the name's TextView, which is the row view.
        fun tapRow(name: String) = (list.textViews().first { it.text.toString() == name }.parent as View).performClick()
        tapRow("MILAN DAY")
        // This market has no chart, so no screen opens and a toast says so instead.
        assertEquals(getString(R.string.chart_not_available), ShadowToast.getTextOfLatestToast())
        tapRow("KALYAN MORNING")
        // Robolectric records the started intent rather than opening the screen. The chart screen
        // is therefore started by hand with that same intent.
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(ChartActivity::class.java.name, intent.component!!.className)
        assertEquals("https://example.com/charts/kalyan-morning", intent.getStringExtra("chart_url"))
        val chart = start(ChartActivity::class.java, intent)
        assertEquals("KALYAN MORNING", chart.findViewById<TextView>(R.id.tvChartTitle).text.toString())
        // The WebView's shadow keeps the last URL loaded, which must be the chart_url from the
        // intent.
        assertEquals("https://example.com/charts/kalyan-morning", shadowOf(chart.findViewById<android.webkit.WebView>(R.id.webChart)).lastLoadedUrl)
    }
}
