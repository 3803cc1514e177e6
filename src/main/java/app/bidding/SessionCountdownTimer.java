/*
 * Counts down to a deadline on the FullSangamActivity screen and shows the remaining time as
 * HH:MM:SS in its timer view, switching the text color when less than five minutes (300000 ms)
 * remain. When the countdown finishes, the view shows zeros, a toast reports that the session
 * closed, and the activity is finished.
 */
package app.bidding;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.renverex.ui.FullSangamActivity;

import java.util.Arrays;

public final class SessionCountdownTimer extends CountDownTimer {
    public final FullSangamActivity activity;

    @Override
    public final void onTick(long millis) {
        // Example: 3725000 ms gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; hours are
        // not capped at 24.
        long hours = millis / 3600000;
        long minutes = (millis % 3600000) / 60000;
        long seconds = (millis % 60000) / 1000;
        String string = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}, 3));
        this.activity.tvTimer.setText(string);
        // red during the last five minutes
        if (millis < 300000) {
            this.activity.tvTimer.setTextColor(-769226);
        } else {
            this.activity.tvTimer.setTextColor(-5317);
        }
    }

    @Override
    public final void onFinish() {
        this.activity.tvTimer.setText("00:00:00");
        this.activity.tvTimer.setTextColor(-769226);
        Toast.makeText(this.activity, "Open session closed! Full Sangam is no longer available.", Toast.LENGTH_LONG).show();
        this.activity.finish();
    }

    public SessionCountdownTimer(long millisInFuture, FullSangamActivity fullSangamActivity) {
        // Ticks come every 1000 ms, and the integer divisions in onTick drop any leftover
        // milliseconds.
        super(millisInFuture, 1000L);
        this.activity = fullSangamActivity;
    }
}
