/*
 * Builds a bottom navigation row from Item records and keeps at most one item marked selected.
 * setItems creates one vertical icon-and-label cell per item and stores the items in the same
 * order as the row's children, which refresh relies on when it pairs items.get(i) with
 * row.getChildAt(i). A tap asks the listener first and selects only if it returns true or no
 * listener is set. Selecting marks the matching cell and, after layout, sizes the bubble to that
 * cell's width and animates it from its current x toward the cell's x.
 */
package com.renverex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renverex.R;

import java.util.ArrayList;
import java.util.List;

import app.bidding.BubbleBarAnimatorListener;
import kotlin.jvm.functions.Function1;

/**
 * Bottom bar of the page screens: a row of items with a "bubble" behind the selected one, which
 * slides to the newly selected item.
 */
public class BubbleBottomBar extends FrameLayout {

    /**
     * The id becomes the cell's view id, is what the listener receives on a tap, and is compared
     * with selectedItemId.
     */
    public static final class Item {
        public final int id;
        public final int iconRes;
        public final String label;

        public Item(int id, int iconRes, String label) {
            this.id = id;
            this.iconRes = iconRes;
            this.label = label;
        }
    }

    public final View bubble;
    private final LinearLayout row;
    private final List<Item> items = new ArrayList<>();
    /**
     * Returning false vetoes the tap and leaves the selection as it was.
     */
    private Function1<Integer, Boolean> listener;
    /**
     * NO_ID means nothing is selected, which hides the bubble.
     */
    private int selectedItemId = View.NO_ID;

    public BubbleBottomBar(Context context) {
        this(context, null);
    }

    public BubbleBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bubble is added before the row, so FrameLayout draws it behind the cells; its width
        // starts at 0 and is set only in refresh.
        bubble = new View(context);
        bubble.setBackgroundResource(R.drawable.bubble_bg);
        addView(bubble, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setItems(List<Item> list) {
        items.clear();
        items.addAll(list);
        row.removeAllViews();
        for (Item item : list) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setId(item.id);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.iconRes);
            cell.addView(icon, new LinearLayout.LayoutParams(dp(22), dp(22)));
            TextView label = new TextView(getContext());
            label.setText(item.label);
            label.setTextSize(11f);
            label.setTextColor(getContext().getColor(R.color.bottom_bar_text));
            cell.addView(label);
            cell.setOnClickListener(v -> {
                if (listener == null || listener.invoke(item.id)) {
                    setSelectedItemId(item.id);
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        refresh();
    }

    public void setOnItemSelectedListener(Function1<Integer, Boolean> listener) {
        this.listener = listener;
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    /**
     * Selecting from code skips the listener; an id that matches no item hides the bubble.
     */
    public void setSelectedItemId(int id) {
        selectedItemId = id;
        refresh();
    }

    /** Marks the selected item and slides the bubble under it once the row is laid out. */
    public void refresh() {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            View cell = row.getChildAt(i);
            // If several items share an id, all their cells are marked but the last one decides
            // where the bubble goes.
            cell.setSelected(items.get(i).id == selectedItemId);
            if (cell.isSelected()) index = i;
        }
        bubble.setVisibility(index < 0 ? View.INVISIBLE : View.VISIBLE);
        if (index < 0) return;
        final int target = index;
        // Posting waits until the row has been laid out, so getWidth and getX give real values
        // rather than 0; the null check covers a row that lost children before the runnable ran.
        post(() -> {
            View cell = row.getChildAt(target);
            if (cell == null) return;
            bubble.getLayoutParams().width = cell.getWidth();
            bubble.requestLayout();
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(250L);
            animator.addUpdateListener(new BubbleBarAnimatorListener(this, bubble.getX(), cell.getX()));
            animator.start();
        });
    }

    private int dp(int value) {
        // Converts dp to pixels, e.g. 22 dp at density 2.75 is 60.5, rounded to 61 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
