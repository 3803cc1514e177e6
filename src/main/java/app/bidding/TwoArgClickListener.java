package app.bidding;

import android.view.View;

import com.renverex.ui.SPDPTPActivity;

/**
 * Click listener merged from several screens; kind 6 removes a pana chip through its adapter's
 * callback.
 */
public final class TwoArgClickListener implements View.OnClickListener {
    public final Object first;
    public final int kind;
    public final Object second;

    public TwoArgClickListener(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        SPDPTPActivity.PanaAdapter adapter = (SPDPTPActivity.PanaAdapter) first;
        adapter.onRemove.invoke((PanaBid) second);
    }
}
