/*
 * Routes clicks on six game tiles of GamePlayActivity, chosen by action. In Gali Disawar mode the
 * first tile becomes Left Digit through openSingleDigitScreen, and it is blocked when only the
 * close session is open. Outside that mode it opens Single Digit. Jodi Bulk is gated by
 * isTypeDisabled. The other tiles always play the press animation and call openGameType.
 */
package app.bidding;

import android.view.View;

import com.renverex.ui.GamePlayActivity;
import com.renverex.ui.GroupPanaActivity;
import com.renverex.ui.HalfSangamActivity;
import com.renverex.ui.JodiBulkActivity;
import com.renverex.ui.PannaActivity;
import com.renverex.ui.SPDPTPActivity;
import com.renverex.ui.SingleDigitActivity;

public final class GamePlayMenuListener implements View.OnClickListener {

    // selects which game tile this listener handles
    public final int action;

    public final GamePlayActivity activity;

    public GamePlayMenuListener(GamePlayActivity gamePlayActivity, int action) {
        this.action = action;
        this.activity = gamePlayActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        GamePlayActivity gamePlayActivity = this.activity;
        switch (action) {
            case 0: {
                // The mode check comes first, so getCloseSessionOnly matters only for Gali
                // Disawar. In normal mode Single Digit opens whatever the session.
                if (gamePlayActivity.isGaliDisawar()) {
                    if (gamePlayActivity.getCloseSessionOnly()) {
                        gamePlayActivity.showGameClosed("Left Digit");
                    } else {
                        GamePlayActivity.animateCardPress(view);
                        // The flags are true then false, the mirror of the Right Digit tile, which
                        // passes false then true.
                        GamePlayActivity.openSingleDigitScreen(gamePlayActivity, "Left Digit", true, false);
                    }
                } else {
                    GamePlayActivity.animateCardPress(view);
                    gamePlayActivity.openGameType("Single Digit", 1, SingleDigitActivity.class);
                }
                break;
            }
            case 1: {
                GamePlayActivity.animateCardPress(view);
                gamePlayActivity.openGameType("Half Sangam", 6, HalfSangamActivity.class);
                break;
            }
            case 2: {
                GamePlayActivity.animateCardPress(view);
                gamePlayActivity.openGameType("Group Pana", 3, GroupPanaActivity.class);
                break;
            }
            case 3: {
                // Only this tile here is gated by isTypeDisabled, so Half Sangam, Group Pana,
                // Double Panna and SP DP TP open whenever tapped.
                if (gamePlayActivity.isTypeDisabled("Jodi Bulk")) {
                    gamePlayActivity.showGameClosed("Jodi Bulk");
                } else {
                    GamePlayActivity.animateCardPress(view);
                    gamePlayActivity.openGameType("Jodi Bulk", 2, JodiBulkActivity.class);
                }
                break;
            }
            case 4: {
                GamePlayActivity.animateCardPress(view);
                // Double Panna uses PannaActivity, shared with Single and Triple Panna; the name
                // and the number 4 tell them apart.
                gamePlayActivity.openGameType("Double Panna", 4, PannaActivity.class);
                break;
            }
            // Catches action 5 and any other value.
            default: {
                GamePlayActivity.animateCardPress(view);
                gamePlayActivity.openGameType("SP DP TP", 3, SPDPTPActivity.class);
                break;
            }
        }
    }
}
