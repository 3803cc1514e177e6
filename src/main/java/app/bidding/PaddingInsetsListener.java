/*
 * Keeps the left, right and bottom padding captured when the listener is built and sets only the
 * top padding to the current status-bar height, every time insets are dispatched to the view. The
 * insets are returned as received, so they are not consumed and child views still get them.
 */
package app.bidding;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingBottom;

    public PaddingInsetsListener(int paddingLeft, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener

    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        view.setPadding(paddingLeft, top, paddingRight, paddingBottom);
        return insets;
    }
}
