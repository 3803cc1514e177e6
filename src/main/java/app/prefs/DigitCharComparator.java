/*
 * Orders Character values by their offset from '0', except that '0' itself counts as ten and so
 * sorts after '9'.
 */
package app.prefs;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class DigitCharComparator<T> implements Comparator {
    // Digit characters compare by value, with '0' ordered as ten.
    @Override // java.util.Comparator
    public final int compare(Object t, Object t2) {
        char charValue = ((Character) t).charValue();
        Integer first = charValue == '0' ? 10 : charValue - '0';
        char charValue2 = ((Character) t2).charValue();
        // ':' also maps to ten and ties with '0', while '9' versus '0' compares 9 with 10 and
        // gives a negative result.
        return ComparisonsKt.compareValues(first, charValue2 != '0' ? charValue2 - '0' : 10);
    }
}
