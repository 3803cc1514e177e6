package views;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Posted by BaseActivity.applyHeaderInsets when the header is not attached yet: once it is, the
 * status-bar top inset becomes the header's top padding, as BaseActivity does when it can.
 */
public final class DeferredInsetsRunnable implements Runnable {
    public final View header;

    public DeferredInsetsRunnable(View header) {
        this.header = header;
    }

    @Override
    public final void run() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(header);
        if (insets != null) {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            if (top > 0) {
                header.setPadding(header.getPaddingStart(), top, header.getPaddingEnd(), header.getPaddingBottom());
            }
        }
    }
}
