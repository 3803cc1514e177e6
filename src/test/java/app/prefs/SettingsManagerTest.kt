/*
 * Checks that SettingsManager's bid limits, minimum deposit and withdrawal-hours text change once
 * saveSettings stores a SettingsData. Each test first asserts the values before any save, then
 * saves and asserts again. Robolectric supplies the application context the manager is built with.
 */
package app.prefs

import com.renverex.network.SettingsData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {
    private val manager = SettingsManager(RuntimeEnvironment.getApplication())

    @Test
    fun bidLimitsAreInclusiveAndComeFromTheSavedSettings() {
        // Before any save, 10 passes and 9 is refused, so the lower bound is inclusive.
        assertTrue(manager.validateBid(10).isValid)
        assertEquals("Minimum bid is ₹10", manager.validateBid(9).message)
        // minDeposit "abc" is not a number, and the deposit check below expects 100 to remain.
        SettingsManager.saveSettings(manager, SettingsData(minBid = "20", maxBid = "500", minDeposit = "abc"))
        assertFalse(manager.validateBid(19).isValid)
        assertTrue(manager.validateBid(500).isValid)
        assertEquals("Maximum bid is ₹500", manager.validateBid(501).message)
        assertEquals(100, manager.minDeposit)
    }

    @Test
    fun withdrawHoursAreShownInTwelveHourTime() {
        assertEquals("Withdrawals available from 9:00 AM to 6:00 PM", manager.describeWithdrawHours())
        // These are the two ends where twelve-hour time differs from the raw hour: hour 00 becomes
        // 12 AM, and hour 12 stays 12 but becomes PM.
        SettingsManager.saveSettings(manager, SettingsData(withdrawOpenTime = "00:30", withdrawCloseTime = "12:05"))
        assertEquals("Withdrawals available from 12:30 AM to 12:05 PM", manager.describeWithdrawHours())
        // Text that is not an HH:mm time comes back unchanged.
        assertEquals("soon", SettingsManager.formatTime("soon"))
    }
}
