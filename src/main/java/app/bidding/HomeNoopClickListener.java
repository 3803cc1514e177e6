package app.bidding;

import android.view.View;

import com.renverex.ui.HomeActivity;

/**
 * A click does nothing beyond reading DEFAULT_INDEX: no screen opens and no state changes.
 */
public final class HomeNoopClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int defaultIndex = HomeActivity.DEFAULT_INDEX;
    }
}
