package app.bidding;

import com.renverex.ui.MainGaliDisawarActivity;

@r5.e(c = "com.renverex.ui.MainGaliDisawarActivity", f = "MainGaliDisawarActivity.kt", l = {132, 140, 144, 150}, m = "fetchGaliDisawarGames")
public final class FetchGaliDisawarGamesContinuation extends r5.c_2 {
    public int I$0;
    public int I$1;
    public int I$2;
    public int label;
    public Object result;
    public final MainGaliDisawarActivity this$0;

    public FetchGaliDisawarGamesContinuation(MainGaliDisawarActivity mainGaliDisawarActivity, p5.d_2<? super FetchGaliDisawarGamesContinuation> continuation) {
        super(continuation);
        this.this$0 = mainGaliDisawarActivity;
    }

    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // Sets the top bit so label turns negative, then re-enters fetchGaliDisawarGames with this
        // same object and the value just stored in result.
        this.label |= Integer.MIN_VALUE;
        return MainGaliDisawarActivity.fetchGaliDisawarGames(this.this$0, this);
    }
}
