/*
 * Handles two home-screen actions, chosen by action: 0 opens the Gali Disawar market screen and
 * any other value opens the withdrawal screen.
 */
package app.bidding;

import android.content.Intent;
import android.view.View;

import com.renverex.ui.HomeActivity;
import com.renverex.ui.MainGaliDisawarActivity;
import com.renverex.ui.WithdrawFundsActivity;

public final class HomeNavListener implements View.OnClickListener {

    // selects which home action this listener handles
    public final int action;

    public final HomeActivity activity;

    public HomeNavListener(HomeActivity homeActivity, int action) {
        this.action = action;
        this.activity = homeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        HomeActivity homeActivity = this.activity;
        switch (action) {
            case 0: {
                homeActivity.startActivity(new Intent(homeActivity, MainGaliDisawarActivity.class));
                break;
            }
            default: {
                Intent intent = new Intent(homeActivity, WithdrawFundsActivity.class);
                // The from_home extra marks a withdrawal started from home; the wallet's withdraw
                // action opens the same screen without it.
                intent.putExtra("from_home", true);
                homeActivity.startActivity(intent);
                break;
            }
        }
    }
}
