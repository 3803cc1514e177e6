package app.bidding;

import android.view.View;

import com.renverex.ui.SPDPTPActivity;

/**
 * Remove button of a pana chip: hands the chip to its adapter's onRemove callback.
 */
public final class RemoveChipClickListener implements View.OnClickListener {
    public final SPDPTPActivity.PanaAdapter adapter;
    public final int kind;
    public final PanaBid bid;

    public RemoveChipClickListener(SPDPTPActivity.PanaAdapter adapter, int kind, PanaBid bid) {
        this.adapter = adapter;
        this.kind = kind;
        this.bid = bid;
    }

    @Override
    public final void onClick(View view) {
        adapter.onRemove.invoke(bid);
    }
}
