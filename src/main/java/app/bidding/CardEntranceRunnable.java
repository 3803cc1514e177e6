/*
 * Plays a one-off entrance animation on a card when the Runnable runs. The card fades from
 * transparent to opaque, slides up from 60 pixels below its resting spot and in from offsetX
 * sideways, and grows from 88% to full size. All five changes share one 420 ms timeline.
 */
package app.bidding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.OvershootInterpolator;

import com.google.android.material.card.MaterialCardView;
import com.renverex.ui.WalletActivity;

public final class CardEntranceRunnable implements Runnable {

    public final MaterialCardView card;

    /**
     * Horizontal start offset in pixels. For example, -40 starts the card 40 pixels left of its
     * resting spot, and 0 gives a purely vertical slide.
     */
    public final float offsetX;

    public CardEntranceRunnable(MaterialCardView card, float offsetX) {
        this.card = card;
        this.offsetX = offsetX;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MaterialCardView materialCardView = this.card;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(materialCardView, "alpha", 0.0f, 1.0f);
        float startOffsetX = this.offsetX;
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(materialCardView, "translationY", 60.0f, 0.0f);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(materialCardView, "translationX", startOffsetX, 0.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(materialCardView, "scaleX", 0.88f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(materialCardView, "scaleY", 0.88f, 1.0f);
        Animator[] animators = new Animator[5];
        animators[0] = alphaAnimator;
        animators[1] = translationYAnimator;
        animators[2] = translationXAnimator;
        animators[3] = scaleXAnimator;
        animators[4] = scaleYAnimator;
        // The duration and interpolator set on the AnimatorSet apply to all five children, so the
        // changes start and end together.
        animatorSet.playTogether(animators);
        animatorSet.setDuration(420L);
        // A tension of 1.0 lets values pass their targets slightly before settling, so scale
        // briefly goes above 1.0 and the translations pass zero.
        animatorSet.setInterpolator(new OvershootInterpolator(1.0f));
        animatorSet.start();
    }
}
