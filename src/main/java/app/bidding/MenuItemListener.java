/*
 * Sets PannaActivity.selectedSession from the clicked item, then calls updateSessionPill so the
 * pill shows the new session.
 */
package app.bidding;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.renverex.ui.PannaActivity;

/**
 * Session picker of the panna screen: item 1 selects "Open", item 2 "Close".
 */
public final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final PannaActivity activity;
    public final int kind;

    public MenuItemListener(PannaActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 1) {
            activity.selectedSession = "Open";
        } else if (item.getItemId() == 2) {
            activity.selectedSession = "Close";
        } else {
            // Other item ids return false and change neither the session nor the pill.
            return false;
        }
        activity.updateSessionPill();
        return true;
    }
}
