package app.bidding;

import com.renverex.ui.MainGaliDisawarActivity;

@r5.e(c = "com.renverex.ui.MainGaliDisawarActivity", f = "MainGaliDisawarActivity.kt", l = {202}, m = "fetchGaliRateLabels")
public final class FetchGaliRateLabelsContinuation extends r5.c_2 {
    public Object L$0;
    public int label;
    public Object result;
    public final MainGaliDisawarActivity this$0;

    public FetchGaliRateLabelsContinuation(MainGaliDisawarActivity mainGaliDisawarActivity, p5.d_2<? super FetchGaliRateLabelsContinuation> continuation) {
        super(continuation);
        this.this$0 = mainGaliDisawarActivity;
    }

    @Override
    public final Object h(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MainGaliDisawarActivity.fetchGaliRateLabels(this.this$0, this);
    }
}
