/*
 * Sorts numbers by their int value with 0 treated as ten, so it comes after 9; fractions are
 * truncated by intValue first.
 */
package app.prefs;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ZeroAsTenNumberComparator<T> implements Comparator {
    // Zero is ordered as ten, after nine.
    @Override // java.util.Comparator
    public final int compare(Object t, Object t2) {
        int intValue = ((Number) t).intValue();
        Integer first = intValue == 0 ? 10 : intValue;
        int intValue2 = ((Number) t2).intValue();
        // For example, 10 and 0 both become ten and compare as equal.
        return ComparisonsKt.compareValues(first, intValue2 != 0 ? intValue2 : 10);
    }
}
