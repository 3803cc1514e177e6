/*
 * Kotlin zero-argument lambda for WalletActivity. Invoking it starts AddFundsActivity from the
 * wallet and returns Unit.INSTANCE, the no-value result that Function0 callers expect.
 */
package app.bidding;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.renverex.ui.AddFundsActivity;
import com.renverex.ui.WalletActivity;

public final class WalletAddFundsAction extends Lambda implements Function0 {
    public final WalletActivity activity;

    public WalletAddFundsAction(WalletActivity walletActivity) {
        super(0);
        this.activity = walletActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.startActivity(new Intent(this.activity, AddFundsActivity.class));
        return Unit.INSTANCE;
    }
}
