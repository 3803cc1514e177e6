/*
 * Plays the splash screen's entrance animation in two steps, chosen by step. Step 0 fades the
 * version text and the dots container in over 400 ms. When the container's fade ends, it runs a
 * step 1 instance as the end action. Step 1 starts an endless pulse on each of the three dots.
 */
package app.bidding;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.renverex.ui.SplashActivity;

import java.util.Arrays;
import java.util.Iterator;

public final class SplashAnimations implements Runnable {
    // 0: fade in version and dots, otherwise pulse the dots
    public final int step;
    public final SplashActivity activity;

    public SplashAnimations(SplashActivity splashActivity, int step) {
        this.step = step;
        this.activity = splashActivity;
    }

    @Override // java.lang.Runnable

    public final void run() {
        switch (step) {
            case 0: {
                View version = activity.tvVersion;
                version.animate().alpha(1.0F).setDuration(400L).start();
                View dotsContainer = activity.dotsContainer;
                // Chaining through withEndAction starts the pulse only after the dots container is
                // fully visible; the version fade runs alongside and does not hold it back.
                dotsContainer.animate().alpha(1.0F).setDuration(400L).withEndAction(new SplashAnimations(activity, 1)).start();
                return;
            }
            default: {
                View[] views = new View[3];
                views[0] = activity.dot1;
                views[1] = activity.dot2;
                views[2] = activity.dot3;
                Iterator<View> iterator = Arrays.asList(views).iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    View dot = iterator.next();
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(dot, View.ALPHA, new float[]{0.3F, 1.0F});
                    alpha.setDuration(400L);
                    // A repeat count of -1 repeats forever, and mode 2 reverses every other pass,
                    // so alpha swings from 0.3 to 1 and back.
                    alpha.setRepeatCount(-1);
                    alpha.setRepeatMode(2);
                    // each dot starts a little later than the previous one
                    long delay = index * 250L;
                    // The three dots get delays of 0, 250 and 500 ms, and each dot's fade and both
                    // scale animators share that delay so they stay in step.
                    alpha.setStartDelay(delay);
                    // Each dot grows to 1.5 times its size on both axes in step with its fade,
                    // then shrinks back on the reverse pass.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(dot, View.SCALE_X, new float[]{1.0F, 1.5F});
                    scaleX.setDuration(400L);
                    scaleX.setRepeatCount(-1);
                    scaleX.setRepeatMode(2);
                    scaleX.setStartDelay(delay);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(dot, View.SCALE_Y, new float[]{1.0F, 1.5F});
                    scaleY.setDuration(400L);
                    scaleY.setRepeatCount(-1);
                    scaleY.setRepeatMode(2);
                    scaleY.setStartDelay(delay);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(alpha, scaleX, scaleY);
                    set.start();
                    index++;
                }
                return;
            }
        }
    }
}
