package app.bidding;

import android.view.View;

import com.renverex.ui.HomeActivity;

/**
 * A click does nothing: no screen opens and no state changes.
 */
public final class HomeNoopClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
