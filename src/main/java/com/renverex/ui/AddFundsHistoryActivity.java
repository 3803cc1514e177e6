/*
 * Shows the deposit history page. The overrides give BasePageActivity its drawer and bottom-bar
 * ids, title, subtitle and empty-state strings, and onCreate starts loading wallet history for the
 * saved mobile number once the base layout exists.
 */
package com.renverex.ui;

import androidx.lifecycle.LifecycleOwnerKt;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.renverex.R;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.bidding.WalletHistoryFetcher;

public final class AddFundsHistoryActivity extends BasePageActivity {
   public final int navItemId = R.id.nav_funds;
   public final int bottomNavItemId = R.id.bottom_wallet;
   public final String titleText = "Add Funds History";
   public final String subtitle = "Deposits you have made";

   @Override
   public final int getCheckedNavId() {
      return this.navItemId;
   }

   @Override
   public final int getBottomItemId() {
      return this.bottomNavItemId;
   }

   @Override
   public final Integer getSelectedBottomItemId() {
      return null;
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
   public final int getEmptyStateTitleRes() {
      return R.string.empty_state_deposit_title;
   }

   @Override
   public final int getEmptyStateSubtitleRes() {
      return R.string.empty_state_deposit_subtitle;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The file and key names must match wherever the mobile number is
      // stored.
      SharedPreferences prefs = this.getSharedPreferences("laxmi777_prefs", MODE_PRIVATE);
      // getString returns null when the key was never saved, and in that case no load is started.
      String mobile = prefs.getString("user_mobile", null);
      if (mobile != null) {
         // Runs on the IO dispatcher to keep the request off the main thread, inside the lifecycle
         // scope so the job is cancelled when the activity is destroyed.
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new WalletHistoryFetcher(mobile, this));
      }

   }

   public AddFundsHistoryActivity() {
   }
}
