/*
 * Handles the Update Now button. It opens the APK link through an ACTION_VIEW intent and shows an
 * error alert if the link is blank or the launch throws. For a forced update it then asks the
 * manager to build and show the update dialog again.
 */
package app.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.text.StringsKt;

import com.renverex.network.AppVersionData;

public final class UpdateLinkListener implements DialogInterface.OnClickListener {
    public final UpdateDialogManager manager;
    public final AppVersionData data;

    public UpdateLinkListener(UpdateDialogManager updateDialogManager, AppVersionData appVersionData) {
        this.manager = updateDialogManager;
        this.data = appVersionData;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.manager.activity;
        String apkUrl = this.data.getApkUrl();
        try {
            // isBlank treats both an empty link and a whitespace-only link as missing, showing the
            // "not available" alert instead of launching anything.
            if (StringsKt.isBlank(apkUrl)) {
                new AlertDialog.Builder(activity).setTitle("Error").setMessage("Update link not available.").setPositiveButton("OK", (DialogInterface.OnClickListener) null).show();
            } else {
                // When no installed app can handle the URI, startActivity throws, and the catch
                // below shows the retry message instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(activity).setTitle("Error").setMessage("Could not open update link. Please try again.").setPositiveButton("OK", (DialogInterface.OnClickListener) null).show();
        }
        // The button's click dismisses the dialog, so a forced update shows it again.
        if (this.data.getForceUpdate()) {
            // This runs after the error alerts as well, so a forced update shows the update dialog
            // again even when the link could not be opened.
            this.manager.showUpdateDialog(this.data);
        }
    }
}
