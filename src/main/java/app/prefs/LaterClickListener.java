/*
 * Handles the Later button, which is added only for non-forced updates: it dismisses the dialog,
 * then runs the manager's optional callback.
 */
package app.prefs;

import android.content.DialogInterface;

public final class LaterClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogManager manager;

    public LaterClickListener(UpdateDialogManager updateDialogManager) {
        this.manager = updateDialogManager;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The callback is read at click time, so one assigned after the dialog was shown still
        // runs; null means nothing more happens.
        kotlin.jvm.functions.Function0<kotlin.Unit> laterAction = this.manager.laterAction;
        if (laterAction != null) {
            laterAction.invoke();
        }
    }
}
