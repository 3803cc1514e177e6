package app.bidding;

import com.renverex.ui.BasePageActivity;

public final class IntCallbackFunction extends w5.j_2 implements v5.l_2 {
    public final BasePageActivity this$0;

    public IntCallbackFunction(BasePageActivity basePageActivity) {
        super(1);
        this.this$0 = basePageActivity;
    }

    /**
     * Passes the number to navigateTo and always returns true; a non-Number argument throws
     * ClassCastException.
     */
    @Override
    public final Object b(Object obj) {
        int intValue = ((Number) obj).intValue();
        this.this$0.navigateTo(intValue);
        return Boolean.TRUE;
    }
}
