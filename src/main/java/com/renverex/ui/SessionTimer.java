/*
 * Counts down the seconds to the current session's cut-off and writes them to the activity's timer
 * view. When the countdown ends it marks the session unavailable, then either moves an Open
 * session on to Close and restarts the count, or closes the screen.
 */
package com.renverex.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SessionTimer extends CountDownTimer {
    public final SPDPTPActivity activity;

    @Override
    public final void onTick(long millisUntilFinished) {
        // Example: 3725000 ms gives 3725 s, so 1 h, 125 s left over, 2 min and 5 s, shown as
        // "01:02:05".
        long s = millisUntilFinished / (long) 1000;
        long h = s / (long) 3600;
        long hourRest = s % (long) 3600;
        long m = hourRest / (long) 60;
        long sc = s % (long) 60;
        TextView timerView = this.activity.tvTimer;
        int color;
        if (timerView != null) {
            String timeLeft = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{h, m, sc}, 3));
            timerView.setText(timeLeft);
            // Red in the last five minutes
            if (s < (long) 300) {
                timerView = this.activity.tvTimer;
                color = 0xFFF44336;
                if (timerView != null) {
                    timerView.setTextColor(color);
                    return;
                }

                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                return;
            }

            timerView = this.activity.tvTimer;
            color = 0xFFFFEB3B;
            if (timerView != null) {
                timerView.setTextColor(color);
                return;
            }

            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            return;
        }

        Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
    }

    @Override
    public final void onFinish() {
        SPDPTPActivity activity = this.activity;
        TextView timerView = activity.tvTimer;
        if (timerView != null) {
            timerView.setText("00:00:00");
            timerView = activity.tvTimer;
            if (timerView != null) {
                timerView.setTextColor(0xFFF44336);
                // After Open ends, the screen moves to Close only if that session is still
                // available, restarting the countdown against the close time; otherwise the
                // activity finishes.
                if (Intrinsics.areEqual(activity.sessionState, "Open")) {
                    activity.openSessionAvailable = false;
                    if (activity.closeSessionAvailable) {
                        activity.sessionState = "Close";
                        activity.updateSessionPill();
                        activity.restartCountdown();
                        activity.showToast("Open session closed! Switched to Close session.");
                    } else {
                        activity.showToast("Market is now fully closed!");
                        activity.finish();
                    }
                } else {
                    // The end of the Close session always finishes the activity.
                    activity.closeSessionAvailable = false;
                    activity.showToast("Close session closed! Market is now fully closed.");
                    activity.finish();
                }

                return;
            }

            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
        }
    }

    public SessionTimer(Ref.LongRef millisLeft, SPDPTPActivity activity) {
        // Ticks every 1000 ms for the length held in the LongRef.
        super(millisLeft.element, 1000L);
        this.activity = activity;
    }
}
