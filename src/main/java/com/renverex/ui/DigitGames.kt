package com.renverex.ui

import app.bidding.MarketTimeUtils
import java.time.LocalTime

// Helpers shared by the digit and jodi screens (Single Digit, Single Digit Bulk, Jodi Bulk, Group Jodi).

/** A session has closed once [now] reaches its time; an empty or unreadable time leaves it open. */
internal fun isSessionPast(time: String, now: LocalTime = LocalTime.now()): Boolean {
    val at = MarketTimeUtils.parseTime(time) ?: return false
    return !now.isBefore(at)
}
