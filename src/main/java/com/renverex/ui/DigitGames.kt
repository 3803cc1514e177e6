package com.renverex.ui

import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

// Pieces shared by the digit and jodi screens (Single Digit, Single Digit Bulk, Jodi Bulk, Group Jodi).

/** A session time as these screens read it ("9:30 PM", "09:30 PM", "21:30"); null when no format fits. */
internal fun parseSessionTime(time: String): LocalTime? {
    val upper = time.trim().uppercase(Locale.ENGLISH)
    for (pattern in listOf("h:mm a", "hh:mm a", "HH:mm", "H:mm")) {
        try {
            return LocalTime.parse(upper, DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH))
        } catch (_: Exception) {
        }
    }
    return null
}

/** A session has closed once [now] reaches its time; an empty or unreadable time leaves it open. */
internal fun isSessionPast(time: String, now: LocalTime = LocalTime.now()): Boolean {
    val at = parseSessionTime(time) ?: return false
    return !now.isBefore(at)
}
