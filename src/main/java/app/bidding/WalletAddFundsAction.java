package app.bidding;

import android.content.Intent;

import com.renverex.ui.AddFundsActivity;
import com.renverex.ui.WalletActivity;

/**
 * A no-argument action that opens Add Funds from the wallet and returns a fixed value that carries
 * no result.
 */
public final class WalletAddFundsAction extends w5.j_2 implements v5.a_2 {
    public final WalletActivity activity;

    public WalletAddFundsAction(WalletActivity walletActivity) {
        super(0);
        this.activity = walletActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.startActivity(new Intent(this.activity, AddFundsActivity.class));
        return m5.j_2.a;
    }
}
