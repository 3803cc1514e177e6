/*
 * Animates one child view of the game-play screen into place, then chains a follow-up step. run
 * fades the view in, lifts it from 50 pixels below, and grows it from 85% over 450 ms with a
 * stronger overshoot than the card entrance. It then schedules RevealRunnable with action 0 for
 * the same view.
 */
package app.bidding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.renverex.ui.GamePlayActivity;

public final class GamePlayEntranceRunnable implements Runnable {

    public final GamePlayActivity activity;

    public final View child;

    // the index argument is not used
    public GamePlayEntranceRunnable(GamePlayActivity gamePlayActivity, View view, int index) {
        this.activity = gamePlayActivity;
        this.child = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = this.child;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", 50.0f, 0.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.85f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.85f, 1.0f);
        Animator[] animators = new Animator[4];
        animators[0] = alphaAnimator;
        animators[1] = translationYAnimator;
        animators[2] = scaleXAnimator;
        animators[3] = scaleYAnimator;
        animatorSet.playTogether(animators);
        animatorSet.setDuration(450L);
        animatorSet.setInterpolator(new OvershootInterpolator(1.2f));
        animatorSet.start();
        // The 450 ms delay matches the animation duration, so the follow-up starts as the entrance
        // finishes. The main-looper Handler runs it on the UI thread whichever thread called run.
        new Handler(Looper.getMainLooper()).postDelayed(new RevealRunnable(view, 0), 450L);
    }
}
