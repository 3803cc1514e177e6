/*
 * Reopens the update dialog when it is cancelled. It keeps the manager and version data it was
 * built with, and passes that same data back to showUpdateDialog, which builds and shows a new
 * dialog.
 */
package app.prefs;

import android.content.DialogInterface;

import com.renverex.network.AppVersionData;

public final class ForceCancelListener implements DialogInterface.OnCancelListener {
    public final UpdateDialogManager manager;
    public final AppVersionData data;

    /**
     * UpdateDialogManager attaches this listener only when the data marks the update as forced.
     */
    public ForceCancelListener(UpdateDialogManager updateDialogManager, AppVersionData appVersionData) {
        this.manager = updateDialogManager;
        this.data = appVersionData;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // A forced update shows the dialog again when it is cancelled.
        this.manager.showUpdateDialog(this.data);
    }
}
