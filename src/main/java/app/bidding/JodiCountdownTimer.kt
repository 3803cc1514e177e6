package app.bidding

import android.os.CountDownTimer
import com.renverex.ui.JodiActivity
import java.util.Locale
import kotlin.jvm.internal.Ref

/** Counts down to the open time in timerView as hh:mm:ss; at zero the betting rule is checked again. */
class JodiCountdownTimer(millis: Ref.LongRef, private val activity: JodiActivity) :
    CountDownTimer(millis.element, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        activity.timerView.text = String.format(
            Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60
        )
    }

    override fun onFinish() {
        activity.timerView.text = "00:00:00"
        activity.canBetNow()
    }
}
