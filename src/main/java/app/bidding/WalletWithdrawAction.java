package app.bidding;

import android.content.Intent;

import com.renverex.ui.WalletActivity;
import com.renverex.ui.WithdrawFundsActivity;

public final class WalletWithdrawAction extends w5.j_2 implements v5.a_2 {
    public final WalletActivity activity;

    public WalletWithdrawAction(WalletActivity walletActivity) {
        super(0);
        this.activity = walletActivity;
    }

    @Override
    public final Object invoke() {
        // Opens withdrawals without the from_home extra that the home screen sets.
        this.activity.startActivity(new Intent(this.activity, WithdrawFundsActivity.class));
        return m5.j_2.a;
    }
}
