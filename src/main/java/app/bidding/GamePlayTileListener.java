/*
 * Routes clicks on six tiles of GamePlayActivity, chosen by action: five game types plus a
 * notifications shortcut. Full Sangam is gated by isTypeDisabled. The third tile opens Right Digit
 * in Gali Disawar mode and Single Digit Bulk otherwise.
 */
package app.bidding;

import android.content.Intent;
import android.view.View;

import com.renverex.ui.DoublePanaBulkActivity;
import com.renverex.ui.FullSangamActivity;
import com.renverex.ui.GamePlayActivity;
import com.renverex.ui.MotorActivity;
import com.renverex.ui.NotificationsActivity;
import com.renverex.ui.PannaActivity;
import com.renverex.ui.SingleDigitBulkActivity;

public final class GamePlayTileListener implements View.OnClickListener {

    // selects which game tile this listener handles
    public final int action;

    public final GamePlayActivity activity;

    public GamePlayTileListener(GamePlayActivity gamePlayActivity, int action) {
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
                gamePlayActivity.openGameType("SP Motor", 3, MotorActivity.class);
                break;
            }
            case 1: {
                if (gamePlayActivity.isTypeDisabled("Full Sangam")) {
                    gamePlayActivity.showGameClosed("Full Sangam");
                } else {
                    GamePlayActivity.animateCardPress(view);
                    gamePlayActivity.openGameType("Full Sangam", 7, FullSangamActivity.class);
                }
                break;
            }
            case 2: {
                // The press animation plays before the branch in both modes. Right Digit has no
                // close-session check, unlike the Left Digit tile.
                boolean digitMode = gamePlayActivity.isGaliDisawar();
                GamePlayActivity.animateCardPress(view);
                if (digitMode) {
                    GamePlayActivity.openSingleDigitScreen(gamePlayActivity, "Right Digit", false, true);
                } else {
                    gamePlayActivity.openGameType("Single Digit Bulk", 1, SingleDigitBulkActivity.class);
                }
                break;
            }
            case 3: {
                GamePlayActivity.animateCardPress(view);
                // Single Panna passes 3 to PannaActivity, the same screen Double and Triple Panna
                // use with 4 and 5.
                gamePlayActivity.openGameType("Single Panna", 3, PannaActivity.class);
                break;
            }
            case 4: {
                GamePlayActivity.animateCardPress(view);
                gamePlayActivity.openGameType("Double Pana Bulk", 4, DoublePanaBulkActivity.class);
                break;
            }
            default: {
                // Catches action 5 and any other value. It opens notifications directly, with no
                // press animation, no openGameType call and no gating.
                gamePlayActivity.startActivity(new Intent(gamePlayActivity, NotificationsActivity.class));
                break;
            }
        }
    }
}
