/*
 * Sorts Game objects by the instant their open-time string parses to under the supplied format. It
 * is a raw Comparator, so games arrive as Object and are cast inside compare.
 */
package app.bidding;

import com.renverex.network.Game;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

// Orders games by their parsed open time; unparseable times sort last.
public final class GameOpenTimeComparator implements Comparator {
    public final SimpleDateFormat dateFormat;

    public GameOpenTimeComparator(SimpleDateFormat simpleDateFormat) {
        this.dateFormat = simpleDateFormat;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        Game firstGame = (Game) first;
        // Starts at Long.MAX_VALUE and is replaced only by a successful parse, so a failed second
        // parse leaves it at the maximum.
        long secondTime = Long.MAX_VALUE;
        long firstTime;
        try {
            Date date = dateFormat.parse(firstGame.getOpenTime().trim());
            if (date != null) {
                firstTime = date.getTime();
            } else {
                firstTime = Long.MAX_VALUE;
            }
        } catch (Exception unused) {
            // Parse errors land here, and so does a null open time, which fails at trim.
            firstTime = Long.MAX_VALUE;
        }
        Game secondGame = (Game) second;
        try {
            Date date2 = dateFormat.parse(secondGame.getOpenTime().trim());
            if (date2 != null) {
                secondTime = date2.getTime();
            }
        } catch (Exception unused2) {
        }
        // Long.compare avoids overflow from subtraction. Two unparseable games compare equal at
        // Long.MAX_VALUE. "09:00" against "bad" gives a finite time below the maximum, so the
        // result is -1.
        return Long.compare(firstTime, secondTime);
    }
}
