/*
 * Handles two controls on the SP DP TP screen, chosen by action. The clear branch empties the
 * activity's panas list, tells the adapter that the whole data set changed, and recomputes the
 * summary.
 */
package app.bidding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renverex.ui.SPDPTPActivity;


public final class SpdpTpActionListener implements View.OnClickListener {

    // 0 closes the screen, anything else clears the fetched panas
    public final int action;

    public final SPDPTPActivity activity;

    public SpdpTpActionListener(SPDPTPActivity spdpTpActivity, int action) {
        this.action = action;
        this.activity = spdpTpActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        SPDPTPActivity spdpTpActivity = this.activity;
        switch (action) {
            case 0: {
                spdpTpActivity.finish();
                break;
            }
            default: {
                // The list is cleared before notifying so the adapter redraws from the empty list.
                // updateSummary runs afterwards so the totals reflect zero panas.
                spdpTpActivity.panas.clear();
                RecyclerView.Adapter panaAdapter = spdpTpActivity.panaAdapter;
                panaAdapter.notifyDataSetChanged();
                spdpTpActivity.updateSummary();
                break;
            }
        }
    }
}
