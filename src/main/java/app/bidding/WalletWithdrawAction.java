/*
 * Kotlin zero-argument lambda for WalletActivity. Invoking it starts WithdrawFundsActivity without
 * the from_home extra that the home path sets, then returns Unit.INSTANCE.
 */
package app.bidding;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.renverex.ui.WalletActivity;
import com.renverex.ui.WithdrawFundsActivity;

public final class WalletWithdrawAction extends Lambda implements Function0 {
    public final WalletActivity activity;

    public WalletWithdrawAction(WalletActivity walletActivity) {
        super(0);
        this.activity = walletActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.startActivity(new Intent(this.activity, WithdrawFundsActivity.class));
        return Unit.INSTANCE;
    }
}
