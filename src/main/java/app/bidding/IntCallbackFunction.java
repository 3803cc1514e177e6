package app.bidding;

import com.renverex.ui.BasePageActivity;

public final class IntCallbackFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final BasePageActivity this$0;

    public IntCallbackFunction(BasePageActivity basePageActivity) {
        super(1);
        this.this$0 = basePageActivity;
    }

    /**
     * Passes the number to openActivity and always returns true; a non-Number argument throws
     * ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        int intValue = ((Number) obj).intValue();
        this.this$0.openActivity(intValue);
        return Boolean.TRUE;
    }
}
