/*
 * Shows a change-password form inside BasePageActivity's content area. onCreate clears the
 * container, inflates the form, binds the three password inputs, the button and the progress bar,
 * and passes button clicks to ViewClickHandler.
 */
package com.renverex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.renverex.R;

import app.ui.clicks.ViewClickHandler;

public final class ChangePasswordActivity extends BasePageActivity {
   /**
    * Final but left unset here, so the constructor must assign it. It is the value getCheckedNavId
    * returns.
    */
   public final int navItemId;
   public final int bottomNavItemId;
   public EditText currentPasswordInput;
   public EditText newPasswordInput;
   public EditText confirmPasswordInput;
   public Button changeButton;
   public ProgressBar progressBar;
   public final String titleText = "Change Password";
   public final String subtitle = "Update your password";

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
      ViewGroup container = this.contentContainer;
      if (container != null) {
         // Removing existing children first means the form replaces whatever the base put in the
         // container instead of stacking beneath it.
         container.removeAllViews();
         LayoutInflater inflater = LayoutInflater.from(this);
         View view = inflater.inflate(R.layout.activity_change_password, container, false);
         container.addView(view);
         View child = view.findViewById(R.id.etCurrentPassword);
         this.currentPasswordInput = (EditText)child;
         child = view.findViewById(R.id.etNewPassword);
         this.newPasswordInput = (EditText)child;
         child = view.findViewById(R.id.etConfirmPassword);
         this.confirmPasswordInput = (EditText)child;
         child = view.findViewById(R.id.btnChangePassword);
         this.changeButton = (Button)child;
         child = view.findViewById(R.id.progressBar);
         this.progressBar = (ProgressBar)child;
         // Opening the page makes no request; work starts only from a button click.
         this.changeButton.setOnClickListener(new ViewClickHandler(5, this));
      }

   }

   public ChangePasswordActivity() {
      // Java requires every final field without an initializer to be assigned exactly once in each
      // constructor. Here the drawer item is nav_change_mpin and the bottom item is bottom_home.
      this.navItemId = R.id.nav_change_mpin;
      this.bottomNavItemId = R.id.bottom_home;
   }
}
