/*
 * Holds the paused state of fetchGameRates on MainGaliDisawarActivity: label records where it
 * stopped, L$0 carries one value across the wait, and result receives what the awaited call
 * resumed with.
 */
package app.bidding;

import com.renverex.ui.MainGaliDisawarActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.renverex.ui.MainGaliDisawarActivity", f = "MainGaliDisawarActivity.kt", l = {202}, m = "fetchGameRates")
public final class FetchGameRatesContinuation extends ContinuationImpl {
    public Object L$0;
    public int label;
    public Object result;
    public final MainGaliDisawarActivity this$0;

    public FetchGameRatesContinuation(MainGaliDisawarActivity mainGaliDisawarActivity, Continuation<Object> continuation) {
        super(continuation);
        this.this$0 = mainGaliDisawarActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit makes label negative before fetchGameRates is entered again with this
        // object.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchGameRates(this);
    }
}
