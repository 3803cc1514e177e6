/*
 * Moves the bar's bubble horizontally on each animator frame, placing it by linear interpolation
 * between fixed start and end x values.
 */
package app.bidding

import android.animation.ValueAnimator
import com.renverex.ui.BubbleBottomBar

class BubbleBarAnimatorListener(
    private val bubbleBar: BubbleBottomBar,
    private val startX: Float,
    private val endX: Float
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        // With startX 0, endX 200 and progress 0.5, x becomes 100.
        bubbleBar.bubble.x = (endX - startX) * progress + startX
    }
}
