package app.validation

import app.prefs.DigitCharComparator

object PanaValidator {
    /**
     * The canonical form of a 3-digit pana: its digits in pana order, with '0' after '9'
     * ("821" gives "128", "029" gives "290"). Null when the input is not three digits.
     */
    @JvmStatic
    fun normalizePana(input: String): String? {
        if (input.length != 3 || !input.all { it in '0'..'9' }) return null
        return input.toList().sortedWith(DigitCharComparator<Char>()).joinToString("")
    }
}
