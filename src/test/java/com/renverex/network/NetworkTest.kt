/*
 * Calls RetrofitClient.apiService and BidBatchApi inside runBlocking against the server that
 * TestBackend.start launches before each test. The tests check that replies parse into the data
 * classes. Each test registers a new number from newMobile, so users left over from earlier tests
 * on the same server do not interfere.
 */
package com.renverex.network

import com.renverex.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @Before
    fun start() = TestBackend.start()

    @Test
    fun registerThenLoginReturnsTheStoredUserAndAWrongPasswordDoesNot() = runBlocking {
        val api = RetrofitClient.apiService
        val mobile = TestBackend.newMobile()
        // register takes a raw map rather than a request class, and an empty firebase_token is
        // accepted.
        val reg = api.register(mapOf("name" to "Asha", "mobile" to mobile, "password" to "secret1", "firebase_token" to "")).body()!!
        assertTrue(reg.success)
        val login = api.login(LoginRequest(mobile, "secret1", null)).body()!!
        assertTrue(login.success)
        assertEquals(reg.data!!.userId, login.data!!.userId)
        assertEquals("Asha", login.data!!.name)
        assertEquals(mobile, login.data!!.mobile)
        // The same number with another password must come back with success false, not a null
        // body.
        assertFalse(api.login(LoginRequest(mobile, "wrong-pass", null)).body()!!.success)
        // A second registration of the same number is refused with a message containing "already".
        // This body leaves out firebase_token.
        assertTrue(api.register(mapOf("name" to "B", "mobile" to mobile, "password" to "x")).body()!!.message!!.contains("already"))
    }

    @Test
    fun repliesParseIntoTheDataClasses() = runBlocking {
        val api = RetrofitClient.apiService
        val games = api.getGames(mapOf("market_type" to "Market")).body()!!.data!!.games
        assertTrue(games.isNotEmpty() && games.all { it.gameName.isNotEmpty() && it.openTime.isNotEmpty() })
        assertTrue(api.getGameNameBySegment(2).body()!!.data!!.games.isNotEmpty())
        val settings = api.getSettings(emptyMap()).body()!!.data!!
        // The expected value comes from the data file that TestBackend loads.
        assertEquals("50", settings.welcomeBonus)
        assertTrue(api.getContact(emptyMap()).body()!!.data!!.whatsapp!!.isNotEmpty())
        assertTrue(api.getGameRates(emptyMap()).body()!!.data!!.rates!!.any { it.name == "Single Digit" })
    }

    @Test
    fun bidBatchSendsEveryBidAndDebitsTheirTotal() = runBlocking {
        val mobile = TestBackend.newMobile()
        RetrofitClient.apiService.register(mapOf("name" to "C", "mobile" to mobile, "password" to "secret1"))
        // The bids use different sessions and store their digit in different fields: open_digit
        // for the open bid, close_panna for the close bid.
        val bids = listOf(
            mapOf("game_type" to "1", "amount" to 10, "session" to "open", "open_digit" to "7"),
            mapOf("game_type" to "3", "amount" to 20, "session" to "close", "close_panna" to "237"))
        assertTrue(BidBatchApi.post(mobile = mobile, gameName = "MILAN DAY", bids = bids).isSuccessful)
        // A new user's balance in these tests is 50, the welcomeBonus above, so the two bids leave
        // 50 − (10 + 20) = 20.
        assertEquals("20", RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile)).body()!!.data!!.balance)
        // The history is requested for the local date, which is the day the bids were just placed.
        val today = java.time.LocalDate.now().toString()
        val placed = RetrofitClient.apiService.getBidHistory(mapOf("mobile" to mobile, "date" to today)).body()!!.data!!.bids!!
        // An open bid keeps its digit in openDigit. A close bid has an empty openDigit, so ifEmpty
        // falls back to closePanna, giving {"7", "237"}.
        assertEquals(setOf("7", "237"), placed.map { it.digits!!.openDigit!!.ifEmpty { it.digits!!.closePanna } }.toSet())
    }
}
