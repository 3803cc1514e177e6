/*
 * Shows a payout bank details form inside BasePageActivity's content area. onCreate inflates the
 * form, binds its five inputs and save button, and hands clicks to ViewClickHandler. Then, if a
 * mobile number is stored, it shows the loading overlay and starts FetchBankDetailsCoroutine on
 * the IO dispatcher. setLoading is the single switch for that overlay.
 */
package com.renverex.ui;

import kotlin.coroutines.EmptyCoroutineContext;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.renverex.R;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.ui.clicks.ViewClickHandler;

import app.prefs.UserSessionStore;

import app.bidding.FetchBankDetailsCoroutine;

public final class BankDetailsActivity extends BasePageActivity {
   public final int navItemId = R.id.nav_funds;
   public final int bottomNavItemId = R.id.bottom_wallet;
   public final String titleText = "Bank Details";
   public final String subtitle = "Save your payout account";
   /**
    * Created in onCreate before anything reads the mobile number. The view fields below stay null
    * if the content container is missing.
    */
   public UserSessionStore prefManager;
   public EditText accountHolderInput;
   public EditText accountNumberInput;
   public EditText ifscInput;
   public EditText bankNameInput;
   public EditText branchInput;
   public Button saveButton;
   public FrameLayout loadingOverlay;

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
   public final Integer getSelectedBottomItemId() {
      return null;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.prefManager = new UserSessionStore(this);
      ViewGroup container = this.contentContainer;
      if (container != null) {
         LayoutInflater inflater = LayoutInflater.from(this);
         View view = inflater.inflate(R.layout.activity_bank_details, container, false);
         container.addView(view);
         View child = view.findViewById(R.id.etAccountHolder);
         this.accountHolderInput = (EditText)child;
         child = view.findViewById(R.id.etAccountNumber);
         this.accountNumberInput = (EditText)child;
         child = view.findViewById(R.id.etIfsc);
         this.ifscInput = (EditText)child;
         child = view.findViewById(R.id.etBankName);
         this.bankNameInput = (EditText)child;
         child = view.findViewById(R.id.etBranch);
         this.branchInput = (EditText)child;
         child = view.findViewById(R.id.btnSaveBank);
         this.saveButton = (Button)child;
         this.loadingOverlay = (FrameLayout)view.findViewById(R.id.loadingOverlay);
         // The listener is set only after every field is bound, inside the same null check on the
         // container.
         this.saveButton.setOnClickListener(new ViewClickHandler(4, this));
      }

      // This runs even when no form was inflated. In that case setLoading does nothing, because
      // the overlay is null.
      String mobile = this.prefManager.getUserMobile();
      if (mobile != null) {
         this.setLoading(true);
         // A new scope is made on the IO dispatcher for this call instead of using the activity's
         // lifecycle scope, so the activity's lifecycle does not cancel it. The overlay stays up
         // until setLoading(false) is called.
         BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchBankDetailsCoroutine(mobile, this));
      }

   }

   public final void setLoading(boolean isLoading) {
      FrameLayout overlay = this.loadingOverlay;
      if (overlay != null) {
         // 0 and 8 are View.VISIBLE and View.GONE, so hiding removes the overlay from the layout
         // rather than leaving blank space.
         overlay.setVisibility(isLoading ? 0 : 8);
      }

   }

   public BankDetailsActivity() {
   }
}
