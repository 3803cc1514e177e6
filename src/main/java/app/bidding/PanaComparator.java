package app.bidding;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Orders SP/DP/TP chips by their pana.
 */
public final class PanaComparator implements Comparator<PanaBid> {
    @Override // java.util.Comparator
    public final int compare(PanaBid t, PanaBid t2) {
        return ComparisonsKt.compareValues(t.pana, t2.pana);
    }
}
