/*
 * Handles navigation-drawer taps and pull-to-refresh for the home screen. A menu item opens
 * another screen, hands off to an external app, or logs out, and every path then closes the drawer
 * and reports the tap as handled. A refresh starts the wallet, games and results fetches on the
 * home activity together.
 */
package app.bidding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.renverex.R;
import com.renverex.ui.ChangePasswordActivity;
import com.renverex.ui.ChartsListActivity;
import com.renverex.ui.GameRatesActivity;
import com.renverex.ui.HomeActivity;
import com.renverex.ui.LanguageSelectActivity;
import com.renverex.ui.LoginActivity;
import com.renverex.ui.NoticeBoardActivity;
import com.renverex.ui.NotificationsActivity;
import com.renverex.ui.PassbookActivity;
import com.renverex.ui.ProfileActivity;
import com.renverex.ui.WalletActivity;

import kotlin.text.StringsKt;

public final class DrawerMenuListener implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
    public final HomeActivity home;

    public DrawerMenuListener(HomeActivity homeActivity) {
        this.home = homeActivity;
    }

    @Override // com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener

    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        Class<?> target;
        switch (menuItem.getItemId()) {
            case R.id.nav_change_mpin:
                target = ChangePasswordActivity.class;
                home.openActivity(target);
                break;
            case R.id.nav_charts:
                // Charts are started with a direct intent, while the other screens go through
                // home.openActivity.
                home.startActivity(new Intent(home, ChartsListActivity.class));
                break;
            case R.id.nav_funds:
                target = WalletActivity.class;
                home.openActivity(target);
                break;
            case R.id.nav_game_rate:
                target = GameRatesActivity.class;
                home.openActivity(target);
                break;
            case R.id.nav_how_to_play:
            // Three menu entries share one support action on the home activity.
            case R.id.nav_users_idea:
            case R.id.nav_whatsapp_group:
                home.openWhatsAppSupport();
                break;
            case R.id.nav_language:
                target = LanguageSelectActivity.class;
                home.openActivity(target);
                break;
            case R.id.nav_logout: {
                // Logout erases every key in this preferences file; apply() writes in the
                // background, so the login screen starts without waiting for the disk.
                SharedPreferences sharedPreferences = home.getSharedPreferences("laxmi777_prefs", Context.MODE_PRIVATE);
                sharedPreferences.edit().clear().apply();
                Intent intent = new Intent(home, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so
                // back cannot return to a logged-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                home.startActivity(intent);
                home.finish();
                break;
            }
            case R.id.nav_notice:
                target = NoticeBoardActivity.class;
                home.openActivity(target);
                break;
            case R.id.nav_notification:
                target = NotificationsActivity.class;
                home.openActivity(target);
                break;
            case R.id.nav_passbook:
                target = PassbookActivity.class;
                home.openActivity(target);
                break;
            case R.id.nav_settings:
                target = ProfileActivity.class;
                home.openActivity(target);
                break;
            case R.id.nav_share: {
                String message;
                // The failure text is set before the try, so an exception from building or
                // launching the share skips the break and reaches the toast below; only a
                // successful launch leaves before it.
                if (StringsKt.isBlank(home.shareLink)) {
                    message = "Share link not available";
                } else {
                    message = "Could not share";
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Star Games - Play & Win!");
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "Hey! Join Star Games and start winning today! Download now: " + home.shareLink);
                        // The chooser wraps the send intent, so the user picks the receiving app
                        // on every share.
                        home.startActivity(Intent.createChooser(intent, "Share via"));
                        break;
                    } catch (Exception e) {
                        // falls through to the error toast
                    }
                }
                Toast.makeText(home, message, Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.nav_videos: {
                SharedPreferences sharedPreferences = home.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE);
                String url = "";
                String website = sharedPreferences.getString("website", "");
                String trimmed;
                if (website != null) {
                    trimmed = StringsKt.trim(website).toString();
                } else {
                    trimmed = null;
                }
                if (trimmed != null) {
                    url = trimmed;
                }
                if (url.length() > 0) {
                    if (!url.startsWith("http")) {
                        url = "https://".concat(url);
                    }
                } else {
                    url = "https://www.youtube.com";
                }
                try {
                    // startActivity throws when no installed app can handle the view intent, and
                    // that case is reported by a toast.
                    home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(home, "Could not open videos", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
        // Every branch ends here, including unknown ids and logout after home.finish(), so the
        // drawer always closes and the item is reported as handled.
        DrawerLayout layout = home.drawerLayout;
        layout.closeDrawers();
        return true;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

    public final void onRefresh() {
        // The refresh callback goes to the wallet fetch; the other two sections refresh alongside it.
        home.retryFetchWallet(new RefreshDoneCallback(home), 0);
        home.scheduleGamesFetch(0);
        home.fetchResults(0);
    }
}
