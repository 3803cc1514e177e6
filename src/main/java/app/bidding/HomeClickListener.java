/*
 * Click handler for three home-screen actions, chosen by mode: open the starline screen, open add
 * funds with a from_home extra set to true, or open the Telegram support link held on the home
 * activity.
 */
package app.bidding;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.renverex.ui.AddFundsActivity;
import com.renverex.ui.HomeActivity;
import com.renverex.ui.MainStarlineActivity;

import kotlin.text.StringsKt;

public final class HomeClickListener implements View.OnClickListener {
    // 0: starline, 1: add funds, otherwise telegram support
    public final int mode;
    public final HomeActivity home;

    public HomeClickListener(HomeActivity homeActivity, int mode) {
        this.mode = mode;
        this.home = homeActivity;
    }

    @Override // android.view.View.OnClickListener

    public final void onClick(View view) {
        switch (mode) {
            case 0:
                home.startActivity(new Intent(home, MainStarlineActivity.class));
                return;
            case 1: {
                Intent intent = new Intent(home, AddFundsActivity.class);
                intent.putExtra("from_home", true);
                home.startActivity(intent);
                return;
            }
            default: {
                String message;
                // A blank link only shows the not-available toast. Otherwise the failure text is
                // set first, so any exception from building or launching the intent falls through
                // to the same toast.
                if (StringsKt.isBlank(home.telegramLink)) {
                    message = "Telegram support not available";
                } else {
                    message = "Could not open Telegram";
                    try {
                        String url = home.telegramLink.startsWith("http") ? home.telegramLink : "https://t.me/" + home.telegramLink;
                        home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return;
                    } catch (Exception e) {
                        // falls through to the error toast
                    }
                }
                Toast.makeText(home, message, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
