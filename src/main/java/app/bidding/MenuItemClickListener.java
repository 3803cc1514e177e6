/*
 * The clicked item id becomes a session string. It is written to the session field of the screen
 * that kind picks, and then that screen refreshes. The SP/DP/TP screen also restarts its
 * countdown.
 */
package app.bidding;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.renverex.ui.DoublePanaBulkActivity;
import com.renverex.ui.SPDPTPActivity;
import com.renverex.ui.SingleDigitBulkActivity;
import com.renverex.ui.SinglePanaBulkActivity;

/**
 * Session picker shared by several screens; kind selects the screen whose session is set.
 * Item 1 is "Open" and item 2 is "Close".
 */
public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * target must be the activity type that kind expects, or the cast fails with
     * ClassCastException on the first Open or Close click.
     */
    public final Object target;
    public final int kind;

    public MenuItemClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        String session;
        if (item.getItemId() == 1) {
            session = "Open";
        } else if (item.getItemId() == 2) {
            session = "Close";
        } else {
            // Any other item id is reported as not handled, and no screen is touched.
            return false;
        }
        switch (kind) {
            case 0: {
                DoublePanaBulkActivity activity = (DoublePanaBulkActivity) target;
                activity.session = session;
                activity.updateSessionPill();
                return true;
            }
            case 1: {
                SPDPTPActivity activity = (SPDPTPActivity) target;
                activity.sessionState = session;
                activity.updateSessionPill();
                activity.restartCountdown();
                return true;
            }
            case 2: {
                SingleDigitBulkActivity activity = (SingleDigitBulkActivity) target;
                activity.selectedSession = session;
                activity.refreshButtons();
                return true;
            }
            // Every kind other than 0, 1 and 2, negative values included, lands here and treats
            // target as SinglePanaBulkActivity.
            default: {
                SinglePanaBulkActivity activity = (SinglePanaBulkActivity) target;
                activity.selectedSession = session;
                activity.updateSessionPill();
                return true;
            }
        }
    }
}
