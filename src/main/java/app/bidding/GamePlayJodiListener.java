package app.bidding;

import android.view.View;

import com.renverex.ui.GamePlayActivity;
import com.renverex.ui.GroupJodiActivity;
import com.renverex.ui.JodiActivity;
import com.renverex.ui.MotorActivity;
import com.renverex.ui.PannaActivity;
import com.renverex.ui.SinglePanaBulkActivity;

/**
 * Values 0 to 3 open the tiles below; every other value opens Triple Panna.
 */
public final class GamePlayJodiListener implements View.OnClickListener {

    // selects which game tile this listener handles
    public final int action;

    public final GamePlayActivity activity;

    public GamePlayJodiListener(GamePlayActivity gamePlayActivity, int action) {
        this.action = action;
        this.activity = gamePlayActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        GamePlayActivity gamePlayActivity = this.activity;
        switch (action) {
            case 0: {
                int defaultIndex = GamePlayActivity.DEFAULT_INDEX;
                w5.i_2.f(gamePlayActivity, "this$0");
                w5.i_2.e(view, "it");
                GamePlayActivity.playClickFeedback(view);
                // DP Motor shares MotorActivity with SP Motor and passes 4 where SP Motor passes
                // 3.
                gamePlayActivity.openGame("DP Motor", 4, MotorActivity.class);
                break;
            }
            case 1: {
                int defaultIndex = GamePlayActivity.DEFAULT_INDEX;
                w5.i_2.f(gamePlayActivity, "this$0");
                // Group Jodi and Jodi check isBlocked before any feedback, so a blocked tile only
                // shows its name as a message.
                if (gamePlayActivity.isBlocked("Group Jodi")) {
                    gamePlayActivity.showMessage("Group Jodi");
                } else {
                    w5.i_2.e(view, "it");
                    GamePlayActivity.playClickFeedback(view);
                    gamePlayActivity.openGame("Group Jodi", 2, GroupJodiActivity.class);
                }
                break;
            }
            case 2: {
                int defaultIndex = GamePlayActivity.DEFAULT_INDEX;
                w5.i_2.f(gamePlayActivity, "this$0");
                if (gamePlayActivity.isBlocked("Jodi")) {
                    gamePlayActivity.showMessage("Jodi");
                } else {
                    w5.i_2.e(view, "it");
                    GamePlayActivity.playClickFeedback(view);
                    gamePlayActivity.openGame("Jodi", 2, JodiActivity.class);
                }
                break;
            }
            case 3: {
                int defaultIndex = GamePlayActivity.DEFAULT_INDEX;
                w5.i_2.f(gamePlayActivity, "this$0");
                w5.i_2.e(view, "it");
                GamePlayActivity.playClickFeedback(view);
                gamePlayActivity.openGame("Single Pana Bulk", 3, SinglePanaBulkActivity.class);
                break;
            }
            default: {
                int defaultIndex = GamePlayActivity.DEFAULT_INDEX;
                w5.i_2.f(gamePlayActivity, "this$0");
                w5.i_2.e(view, "it");
                GamePlayActivity.playClickFeedback(view);
                // Triple Panna reuses PannaActivity with 5, next to 3 for Single Panna and 4 for
                // Double Panna.
                gamePlayActivity.openGame("Triple Panna", 5, PannaActivity.class);
                break;
            }
        }
    }
}
