package app.bidding

import android.view.View

/** Leaves a card at its revealed state once its entrance animation has run. */
class RevealRunnable(private val view: View, private val mode: Int) : Runnable {
    override fun run() {
        view.alpha = 1f
        view.translationY = 0f
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
