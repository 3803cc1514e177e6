/*
 * Two-argument callback for SplashActivity that sets readyToProceed and calls proceedIfReady only
 * when both flags it receives are false; if either is true, the activity keeps waiting.
 */
package app.bidding;

import com.renverex.ui.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SplashBooleanHandler extends Lambda<Unit> implements Function2<Boolean, Boolean, Unit> {
    public final SplashActivity activity;

    public SplashBooleanHandler(SplashActivity splashActivity) {
        super(2);
        this.activity = splashActivity;
    }

    @Override
    public final Unit invoke(Boolean obj, Boolean obj2) {
        // Unboxing the Boolean arguments throws NullPointerException if either one is null.
        boolean first = (Boolean) obj;
        boolean second = (Boolean) obj2;
        // proceed only when both flags are false
        if (!second && !first) {
            this.activity.readyToProceed = true;
            this.activity.proceedIfReady();
        }
        return Unit.INSTANCE;
    }
}
