package app.bidding;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.renverex.ui.SingleDigitActivity;

/**
 * Session picker of the single digit screen: item 1 selects "Open", item 2 "Close". The screen
 * keeps its session in selectedSession.
 */
public final class PopupItemListener implements PopupMenu.OnMenuItemClickListener {
    public final SingleDigitActivity activity;
    public final int kind;

    public PopupItemListener(SingleDigitActivity activity, int kind) {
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
            return false;
        }
        activity.refreshButtons();
        return true;
    }
}
