package app.bidding;

import com.renverex.ui.MainGaliDisawarActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.renverex.ui.MainGaliDisawarActivity", f = "MainGaliDisawarActivity.kt", l = {132, 140, 144, 150}, m = "fetchGaliGames")
public final class FetchGaliGamesContinuation extends ContinuationImpl {
    public int I$0;
    public int I$1;
    public int I$2;
    public int label;
    public Object result;
    public final MainGaliDisawarActivity this$0;

    public FetchGaliGamesContinuation(MainGaliDisawarActivity mainGaliDisawarActivity, Continuation<Object> continuation) {
        super(continuation);
        this.this$0 = mainGaliDisawarActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit so label turns negative, then re-enters fetchGaliGames with this
        // same object and the value just stored in result.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchGaliGames(this);
    }
}
