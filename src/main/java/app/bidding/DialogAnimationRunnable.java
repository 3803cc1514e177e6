/*
 * Runs a deferred step on a dialog when the Runnable is executed, usually from a posted callback.
 * The scale branch works on the window's decor view, so it acts only once the dialog has a window.
 */
package app.bidding;

import android.app.Dialog;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;

import com.renverex.ui.HomeActivity;

public final class DialogAnimationRunnable implements Runnable {

    // 0 scales the dialog back to full size, anything else dismisses it
    public final int action;

    public final Dialog dialog;

    public DialogAnimationRunnable(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ViewPropertyAnimator scaledY;
        ViewPropertyAnimator scaledX;
        switch (this.action) {
            case 0: {
                // getWindow can return null, for example before the dialog is attached. The decor
                // view is then null and the scale-back is skipped without error.
                Window window = this.dialog.getWindow();
                View decorView = window != null ? window.getDecorView() : null;
                View view = decorView instanceof View ? decorView : null;
                if (view != null) {
                    ViewPropertyAnimator animator = view.animate();
                    // Every call in the chain is null-checked. scaleX and scaleY move both axes
                    // from their current scale back to 1.0 over 100 ms.
                    if (animator != null && (scaledX = animator.scaleX(1.0f)) != null && (scaledY = scaledX.scaleY(1.0f)) != null) {
                        ViewPropertyAnimator timed = scaledY.setDuration(100L);
                        if (timed != null) {
                            timed.start();
                        }
                    }
                }
                break;
            }
            default: {
                // Any action other than 0 lands here, so an unexpected value closes the dialog
                // rather than animating it.
                this.dialog.dismiss();
                break;
            }
        }
    }
}
