/*
 * Builds and shows the update alert for an activity. Update Now opens the download link, Later
 * appears only for optional updates, and a forced update makes the dialog non-cancelable and
 * attaches a listener that reopens it.
 */
package app.prefs;

import android.app.Activity;
import android.app.AlertDialog;

import com.renverex.network.AppVersionData;

public final class UpdateDialogManager {
    public final Activity activity;
    /**
     * Reassigned on every showUpdateDialog call; any earlier dialog is not dismissed here.
     */
    public AlertDialog dialog;
    /**
     * Optional callback that LaterClickListener runs after dismissing the dialog; null means Later
     * only closes it.
     */
    public kotlin.jvm.functions.Function0<kotlin.Unit> laterAction;

    public UpdateDialogManager(Activity activity) {
        this.activity = activity;
    }

    public final void showUpdateDialog(final AppVersionData data) {
        AlertDialog.Builder message = new AlertDialog.Builder(this.activity).setTitle("Update Available").setMessage(data.getUpdateMessage() + "\n\nNew Version: " + data.getCurrentVersionName());
        message.setPositiveButton("Update Now", new UpdateLinkListener(this, data));
        message.setCancelable(!data.getForceUpdate());
        if (!data.getForceUpdate()) {
            message.setNegativeButton("Later", new LaterClickListener(this));
        }
        this.dialog = message.create();
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
        if (data.getForceUpdate()) {
            AlertDialog alertDialog2 = this.dialog;
            if (alertDialog2 != null) {
                // Because a forced dialog is non-cancelable, this listener fires only when
                // cancel() is called on it explicitly.
                alertDialog2.setOnCancelListener(new ForceCancelListener(this, data));
            }
        }
    }
}
