/*
 * Handles two home-screen taps, chosen by action. 0 starts NotificationsActivity on top of
 * HomeActivity; any other value calls showHomeMenu on the same activity without leaving it.
 */
package app.bidding;

import android.content.Intent;
import android.view.View;

import com.renverex.ui.HomeActivity;
import com.renverex.ui.NotificationsActivity;

public final class HomeNotificationsListener implements View.OnClickListener {

    // selects which home action this listener handles
    public final int action;

    public final HomeActivity activity;

    public HomeNotificationsListener(HomeActivity homeActivity, int action) {
        this.action = action;
        this.activity = homeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        HomeActivity homeActivity = this.activity;
        switch (action) {
            case 0: {
                homeActivity.startActivity(new Intent(homeActivity, NotificationsActivity.class));
                break;
            }
            default: {
                homeActivity.showHomeMenu();
                break;
            }
        }
    }
}
