/*
 * Applies the user's stored language to every subclass's context and, on every screen except the
 * splash screen, draws content edge to edge and pads a header view by the status-bar height.
 * attachBaseContext runs first and wraps the incoming context in one built from the stored
 * language. onCreate switches the window off fitting system windows before the super call. Each
 * setContentView override calls applyHeaderInsets after the layout is set, so the header lookup
 * can find the inflated view.
 */
package app.bidding;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renverex.R;
import com.renverex.ui.SplashActivity;

import java.util.Locale;

import app.prefs.LanguageOptions;
import views.DeferredInsetsRunnable;

public class BaseActivity extends AppCompatActivity {

    @Override
    public final void attachBaseContext(Context context) {
        // Setting the JVM default locale as well as the configuration locale makes
        // locale-dependent formatting outside resources follow the chosen language too.
        String selectedLanguage = LanguageOptions.getSelectedLanguage(context);
        Locale locale = new Locale(selectedLanguage);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        Context createConfigurationContext = context.createConfigurationContext(configuration);
        // Handing the configuration context to super makes every resource lookup in the activity
        // resolve against the chosen locale.
        super.attachBaseContext(createConfigurationContext);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // draw edge to edge behind a transparent status bar, except on the splash screen
        if (!(this instanceof SplashActivity)) {
            Window window = getWindow();
            WindowCompat.setDecorFitsSystemWindows(window, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(bundle);
    }

    public final void applyHeaderInsets() {
        if (!(this instanceof SplashActivity)) {
            View header = findViewById(R.id.headerRegion);
            if (header != null) {
                // The header's own start, end and bottom padding are captured once, so both the
                // listener and the immediate update replace only the top padding.
                final int paddingStart = header.getPaddingStart();
                final int paddingEnd = header.getPaddingEnd();
                final int paddingBottom = header.getPaddingBottom();
                ViewCompat.setOnApplyWindowInsetsListener(header, new PaddingInsetsListener(paddingStart, paddingEnd, paddingBottom));
                // Insets are requested so the listener runs on the next dispatch; if root insets
                // already exist with a non-zero status-bar top, it is applied at once, e.g. a 72
                // px status bar gives top padding 72.
                ViewCompat.requestApplyInsets(header);
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(header);
                if (insets != null) {
                    int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                    if (top > 0) {
                        header.setPadding(paddingStart, top, paddingEnd, paddingBottom);
                        return;
                    }
                    // With root insets present but a top of 0, the header keeps its current
                    // padding until the listener receives insets.
                    return;
                }
                // Root insets are null while the view is not attached yet, so the work is posted
                // to the header's queue through DeferredInsetsRunnable.
                header.post(new DeferredInsetsRunnable(header));
            }
        }
    }

    @Override
    public final void setContentView(int i) {
        super.setContentView(i);
        applyHeaderInsets();
    }

    /**
     * This overload is not final, so a subclass that overrides it must still call super to keep
     * the header padding.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyHeaderInsets();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        applyHeaderInsets();
    }
}
