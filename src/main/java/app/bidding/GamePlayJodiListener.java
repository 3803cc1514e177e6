/*
 * Routes clicks on five game tiles of GamePlayActivity; action picks the tile when the listener is
 * built. Each path that opens a screen first plays animateCardPress on the clicked view. It then
 * calls openGameType with a display name, a number and the target Activity class. Two tiles are
 * gated by isTypeDisabled and call showGameClosed instead.
 */
package app.bidding;

import android.view.View;

import com.renverex.ui.GamePlayActivity;
import com.renverex.ui.GroupJodiActivity;
import com.renverex.ui.JodiActivity;
import com.renverex.ui.MotorActivity;
import com.renverex.ui.PannaActivity;
import com.renverex.ui.SinglePanaBulkActivity;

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
                GamePlayActivity.animateCardPress(view);
                // DP Motor shares MotorActivity with SP Motor; only the name and the number differ
                // (4 here, 3 there).
                gamePlayActivity.openGameType("DP Motor", 4, MotorActivity.class);
                break;
            }
            case 1: {
                // Group Jodi and Jodi check isTypeDisabled before any feedback, so a blocked tile only
                // shows its name as a message.
                if (gamePlayActivity.isTypeDisabled("Group Jodi")) {
                    gamePlayActivity.showGameClosed("Group Jodi");
                } else {
                    GamePlayActivity.animateCardPress(view);
                    gamePlayActivity.openGameType("Group Jodi", 2, GroupJodiActivity.class);
                }
                break;
            }
            case 2: {
                // This is the same gate as Group Jodi but keyed by the name "Jodi", so each type
                // can be turned off on its own.
                if (gamePlayActivity.isTypeDisabled("Jodi")) {
                    gamePlayActivity.showGameClosed("Jodi");
                } else {
                    GamePlayActivity.animateCardPress(view);
                    gamePlayActivity.openGameType("Jodi", 2, JodiActivity.class);
                }
                break;
            }
            case 3: {
                GamePlayActivity.animateCardPress(view);
                // Single Pana Bulk has no isTypeDisabled gate, so it always opens.
                gamePlayActivity.openGameType("Single Pana Bulk", 3, SinglePanaBulkActivity.class);
                break;
            }
            // Catches action 4 and any other value. Triple Panna passes 5 to the same
            // PannaActivity that Single and Double Panna use.
            default: {
                GamePlayActivity.animateCardPress(view);
                gamePlayActivity.openGameType("Triple Panna", 5, PannaActivity.class);
                break;
            }
        }
    }
}
