/*
 * Shows a bank change history page by reusing BasePageActivity's frame. It restyles the toolbar
 * title, turns the drawer button into a back arrow, and replaces the base list and empty state
 * with its own inflated layout.
 */
package com.renverex.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renverex.R;

public final class BankChangeHistoryActivity extends BasePageActivity {
   public final int navItemId = R.id.nav_funds;
   public final int bottomNavItemId = R.id.bottom_wallet;
   public final String titleText = "";
   public final String subtitle = "";

   @Override
   public final int getCheckedNavId() {
      return this.navItemId;
   }

   @Override
   public final int getBottomItemId() {
      return this.bottomNavItemId;
   }

   @Override
   public final String getTitleText() {
      return this.titleText;
   }

   @Override
   public final String getSubtitle() {
      return this.subtitle;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      TextView toolbarTitle = (TextView)this.findViewById(R.id.tvToolbarTitle);
      // A shader on the paint overrides the text colour, so it is cleared first; otherwise the
      // black set below would not show.
      toolbarTitle.getPaint().setShader(null);
      toolbarTitle.setText(this.getString(R.string.bank_change_history_title));
      toolbarTitle.setTextColor(Color.BLACK);
      toolbarTitle.setTextSize(16.0F);
      toolbarTitle.setTypeface(null, Typeface.BOLD);
      // The drawer toggle is switched off before the navigation icon is set, because while it is
      // enabled it draws its own indicator there.
      this.getDrawerToggle().setDrawerIndicatorEnabled(false);
      this.getToolbar().setNavigationIcon(R.drawable.ic_nav_back_dark);
      this.getToolbar().setNavigationOnClickListener(v -> this.finish());
      ViewGroup container = this.contentContainer;
      if (container != null) {
         LayoutInflater inflater = LayoutInflater.from(this);
         // The layout is inflated with attachToRoot false and then added, so the container's
         // layout params apply. The base list and empty state are hidden only inside this branch.
         container.addView(inflater.inflate(R.layout.activity_bank_change_history, container, false));
         this.getRvTransactions().setVisibility(View.GONE);
         this.getEmptyStateContainer().setVisibility(View.GONE);
      }

   }

   public BankChangeHistoryActivity() {
   }
}
