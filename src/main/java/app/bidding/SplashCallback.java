/*
 * No-argument callback that sets SplashActivity's readyToProceed flag and calls proceedIfReady
 * without checking any condition.
 */
package app.bidding;

import com.renverex.ui.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SplashCallback extends Lambda<Unit> implements Function0<Unit> {
    public final SplashActivity activity;

    public SplashCallback(SplashActivity splashActivity) {
        super(0);
        this.activity = splashActivity;
    }

    @Override
    public final Unit invoke() {
        // The flag is set before the call, so proceedIfReady sees it as true.
        this.activity.readyToProceed = true;
        this.activity.proceedIfReady();
        return Unit.INSTANCE;
    }
}
