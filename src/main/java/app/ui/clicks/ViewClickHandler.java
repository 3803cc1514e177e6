package app.ui.clicks;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.bidding.ChangePasswordCoroutine;
import app.bidding.CheckMobileCoroutine;
import app.bidding.DialogAnimationRunnable;
import app.bidding.LoginSignupCoroutine;
import app.bidding.MenuItemListener;
import app.bidding.MotorBid;
import app.bidding.PerformLoginJob;
import app.bidding.PopupItemListener;
import app.bidding.RegisterUserContinuation;
import app.bidding.SaveBankDetailsCoroutine;
import app.checks.Checks;
import app.coroutines.MainDispatcher;
import app.dispatch.DispatcherPool;
import app.dispatch.ScopeFactory;
import app.enums.EnumOrdinals;
import app.prefs.UserSessionStore;
import app.ranges.AmountRange;
import app.scheduling.SharedScheduler;
import app.support.CollectionUtils;
import app.support.JobLauncher;
import app.text.RegexUtilsKt;
import app.text.StringNumberKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.EditTextReader;
import com.renverex.ui.AddFundsActivity;
import com.renverex.ui.BankDetailsActivity;
import com.renverex.ui.ChangePasswordActivity;
import com.renverex.ui.FullSangamActivity;
import com.renverex.ui.GroupJodiActivity;
import com.renverex.ui.HalfSangamActivity;
import com.renverex.ui.HomeActivity;
import com.renverex.ui.JodiActivity;
import com.renverex.ui.JodiBidCoroutine;
import com.renverex.ui.LoginActivity;
import com.renverex.ui.MainGaliDisawarActivity;
import com.renverex.ui.MainStarlineActivity;
import com.renverex.ui.MotorActivity;
import com.renverex.ui.PannaActivity;
import com.renverex.ui.PassbookActivity;
import com.renverex.ui.SignupActivity;
import com.renverex.ui.SingleDigitActivity;
import com.renverex.ui.SingleDigitBulkActivity;
import com.renverex.ui.WalletActivity;
import com.renverex.ui.WinningActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Click listener shared by several screens; {@code actionId} selects which behaviour runs
 * and {@code target} is the screen, dialog or delegate it acts on.
 */
public final class ViewClickHandler implements View.OnClickListener {

    public final int actionId;
    public final Object target;

    /**
     * target must be of the type that the case for actionId expects. The type is not checked until
     * a click arrives.
     */
    public ViewClickHandler(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Each case casts target to its own type, so a handler built with a mismatched target
        // fails with a ClassCastException on the first click. Any actionId below 0 or above 20
        // lands in the default case and treats target as a WalletActivity.
        switch (actionId) {
        case 0: {
            ClearTextDelegate clearDelegate = (ClearTextDelegate) target;
            EditText editText = clearDelegate.editText;
            if (editText != null) {
                Editable text = editText.getText();
                if (text != null) {
                    text.clear();
                }
                // This runs only when an EditText is set. The existing Editable is emptied in
                // place rather than replaced.
                clearDelegate.refreshIconState();
            }
            return;
        }
        case 1: {
            IconActionDelegate iconDelegate = (IconActionDelegate) target;
            iconDelegate.performAction();
            return;
        }
        case 2: {
            // Toggles password visibility while keeping the cursor position.
            PasswordToggleDelegate toggleDelegate = (PasswordToggleDelegate) target;
            TextView targetTextView1 = toggleDelegate.textView;
            if (targetTextView1 != null) {
                // getSelectionEnd() returns -1 when the text has no selection, which is why the
                // restore below is skipped for negative values.
                int selectionEnd = targetTextView1.getSelectionEnd();
                // isHidden is true exactly when the current transformation is a
                // PasswordTransformationMethod. Showing the text clears the transformation, and
                // hiding it installs the shared instance.
                boolean isHidden = !((targetTextView1 == null) ||
                        !(targetTextView1.getTransformationMethod() instanceof PasswordTransformationMethod)) ? true : false;
                TextView targetTextView2 = toggleDelegate.textView;
                if (!isHidden) {
                    targetTextView2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else targetTextView2.setTransformationMethod(null);
                if (selectionEnd >= 0) toggleDelegate.textView.setSelection(selectionEnd);
                // The icon is refreshed after the switch so it reflects the new visibility, not
                // the old one.
                toggleDelegate.refreshIconState();
            }
            return;
        }
        case 3: {
            AddFundsActivity addFundsActivity = (AddFundsActivity) target;
            AddFundsActivity.launchWhatsAppHelp(addFundsActivity);
            return;
        }
        case 4: {
            BankDetailsActivity activity = (BankDetailsActivity) target;
            int defaultValue = BankDetailsActivity.defaultValue;
            Checks.requireParam(activity, "this$0");
            UserSessionStore prefManager = activity.prefManager;
            if (prefManager == null) {
                Checks.throwUninitialized("prefManager");
                throw null;
            }
            String smobileNo = prefManager.getUserMobile();
            // Without a stored mobile number the click does nothing at all, with no error or
            // message.
            if (smobileNo != null) {
                EditText metHolder = activity.accountHolderInput;
                if (metHolder == null) {
                    Checks.throwUninitialized("etHolder");
                    throw null;
                }
                Editable text1 = metHolder.getText();
                String sholder = text1 != null ? RegexUtilsKt.trim(text1.toString()).toString() : null;
                if (sholder == null) sholder = "";
                EditText metAccount = activity.accountNumberInput;
                if (metAccount == null) {
                    Checks.throwUninitialized("etAccount");
                    throw null;
                }
                Editable text2 = metAccount.getText();
                String saccount = text2 != null ? RegexUtilsKt.trim(text2.toString()).toString() : null;
                if (saccount == null) saccount = "";
                EditText metIfsc = activity.ifscInput;
                if (metIfsc == null) {
                    Checks.throwUninitialized("etIfsc");
                    throw null;
                }
                Editable text3 = metIfsc.getText();
                String sifsc = (text3 != null ? RegexUtilsKt.trim(text3.toString()).toString() : null);
                if (sifsc == null) sifsc = "";
                // The IFSC code is uppercased with Locale.ROOT so the result does not depend on
                // the device language. The length check below runs on the trimmed, uppercased
                // value: " abcd0123456 " becomes "ABCD0123456", 11 characters, and passes.
                sifsc = sifsc.toUpperCase(Locale.ROOT);
                Checks.requireValue(sifsc, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                EditText metBank = activity.bankNameInput;
                if (metBank == null) {
                    Checks.throwUninitialized("etBank");
                    throw null;
                }
                Editable text4 = metBank.getText();
                String sbankName = text4 != null ? RegexUtilsKt.trim(text4.toString()).toString() : null;
                if (sbankName == null) sbankName = "";
                EditText metBranch = activity.branchInput;
                if (metBranch == null) {
                    Checks.throwUninitialized("etBranch");
                    throw null;
                }
                Editable text5 = metBranch.getText();
                String sbranch = text5 != null ? RegexUtilsKt.trim(text5.toString()).toString() : null;
                if (sbranch == null) sbranch = "";

                // Checks run in field order and stop at the first failure, which gets the error
                // text and the focus. Bank name and branch are never checked and may be sent
                // empty.
                boolean ifscLengthValid = true;
                boolean hasHolder = !((sholder.length() == 0) ? true : false);
                if (!hasHolder) {
                    TextView textView1 = activity.accountHolderInput;
                    if (textView1 == null) {
                        Checks.throwUninitialized("etHolder");
                        throw null;
                    }
                    textView1.setError("Account holder name is required");
                    EditText targetTextView = activity.accountHolderInput;
                    if (targetTextView != null) targetTextView.requestFocus();
                    else {
                        Checks.throwUninitialized("etHolder");
                        throw null;
                    }
                    return;
                }
                if (saccount.length() == 0) {
                    TextView textView2 = activity.accountNumberInput;
                    if (textView2 == null) {
                        Checks.throwUninitialized("etAccount");
                        throw null;
                    }
                    textView2.setError("Account number is required");
                    EditText targetTextView = activity.accountNumberInput;
                    if (targetTextView != null) targetTextView.requestFocus();
                    else {
                        Checks.throwUninitialized("etAccount");
                        throw null;
                    }
                    return;
                }
                if (sifsc.length() == 0) {
                    TextView textView3 = activity.ifscInput;
                    if (textView3 == null) {
                        Checks.throwUninitialized("etIfsc");
                        throw null;
                    }
                    textView3.setError("IFSC code is required");
                    EditText editText = activity.ifscInput;
                    if (editText != null) {
                        editText.requestFocus();
                        return;
                    }
                    Checks.throwUninitialized("etIfsc");
                    throw null;
                }
                if (sifsc.length() != 11) ifscLengthValid = false;
                if (!ifscLengthValid) {
                    TextView ifscInput2 = activity.ifscInput;
                    if (ifscInput2 == null) {
                        Checks.throwUninitialized("etIfsc");
                        throw null;
                    }
                    ifscInput2.setError("IFSC code must be 11 characters");
                    EditText editText = activity.ifscInput;
                    if (editText != null) {
                        editText.requestFocus();
                        return;
                    }
                    Checks.throwUninitialized("etIfsc");
                    throw null;
                }
                // The loading state and the disabled button are set before the launch so a second
                // tap cannot start another save. Nothing in this handler enables the button again.
                activity.setLoading(true);
                View button = activity.saveButton;
                if (button == null) {
                    Checks.throwUninitialized("btnSave");
                    throw null;
                }
                button.setEnabled(false);
                JobLauncher.launch(ScopeFactory.create(DispatcherPool.ioDispatcher), null,
                        new SaveBankDetailsCoroutine(smobileNo, sholder, saccount, sifsc, sbankName, sbranch, activity, null), 3);
            }
            return;
        }

        case 5: {
            ChangePasswordActivity activity = (ChangePasswordActivity) target;
            int defaultValue = ChangePasswordActivity.defaultValue;
            Checks.requireParam(activity, "this$0");
            EditText metCurrentPassword = activity.currentPasswordInput;
            if (metCurrentPassword == null) {
                Checks.throwUninitialized("etCurrentPassword");
                throw null;
            }
            String currentPassword = EditTextReader.textOf(metCurrentPassword);
            EditText metNewPassword = activity.newPasswordInput;
            if (metNewPassword == null) {
                Checks.throwUninitialized("etNewPassword");
                throw null;
            }
            String newPassword = EditTextReader.textOf(metNewPassword);
            EditText metConfirmPassword = activity.confirmPasswordInput;
            if (metConfirmPassword == null) {
                Checks.throwUninitialized("etConfirmPassword");
                throw null;
            }
            String confirmPassword = EditTextReader.textOf(metConfirmPassword);
            // Every failing branch assigns the field to focus. The one success path returns before
            // the shared requestFocus below.
            EditText focusField;
            if (currentPassword.length() == 0) {
                activity.showToast("Please enter current password");
                // Only one message is shown per click, and focus moves to the field it names.
                focusField = activity.currentPasswordInput;
                if (focusField == null) {
                    Checks.throwUninitialized("etCurrentPassword");
                    throw null;
                }
            } else if (newPassword.length() == 0) {
                activity.showToast("Please enter new password");
                focusField = activity.newPasswordInput;
                if (focusField == null) {
                    Checks.throwUninitialized("etNewPassword");
                    throw null;
                }
            } else if (newPassword.length() < 4) {
                activity.showToast("New password must be at least 4 characters");
                focusField = activity.newPasswordInput;
                if (focusField == null) {
                    Checks.throwUninitialized("etNewPassword");
                    throw null;
                }
            } else if (confirmPassword.length() == 0) {
                activity.showToast("Please confirm new password");
                focusField = activity.confirmPasswordInput;
                if (focusField == null) {
                    Checks.throwUninitialized("etConfirmPassword");
                    throw null;
                }
            } else if (!Checks.areEqual(newPassword, confirmPassword)) {
                activity.showToast("Passwords do not match");
                focusField = activity.confirmPasswordInput;
                if (focusField == null) {
                    Checks.throwUninitialized("etConfirmPassword");
                    throw null;
                }
            } else {
                // The check that the new password differs from the current one runs only after all
                // other checks pass, so its message can only appear last.
                if (!Checks.areEqual(currentPassword, newPassword)) {
                    View progressBar1 = activity.progressBar;
                    if (progressBar1 == null) {
                        Checks.throwUninitialized("progressBar");
                        throw null;
                    }
                    // 0 is View.VISIBLE.
                    progressBar1.setVisibility(0);
                    View changePasswordButton = activity.changeButton;
                    if (changePasswordButton == null) {
                        Checks.throwUninitialized("btnChangePassword");
                        throw null;
                    }
                    changePasswordButton.setEnabled(false);
                    // Unlike the other launches here, this one runs in a scope taken from the
                    // activity, with the IO dispatcher passed separately.
                    JobLauncher.launch(CollectionUtils.scopeOf(activity), DispatcherPool.ioDispatcher,
                            new ChangePasswordCoroutine(activity, currentPassword, newPassword, null), 2);
                    return;
                }
                activity.showToast("New password must be different from current password");
                focusField = activity.newPasswordInput;
                if (focusField == null) {
                    Checks.throwUninitialized("etNewPassword");
                    throw null;
                }
            }
            focusField.requestFocus();
            return;
        }

        case 6: {
            FullSangamActivity activity = (FullSangamActivity) target;
            int defaultValue = FullSangamActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            activity.finish();
            return;
        }
        case 7: {
            GroupJodiActivity activity = (GroupJodiActivity) target;
            int defaultValue = GroupJodiActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            Set set = activity.selectedJodis;
            // Clearing first makes the selection equal allJodis exactly, dropping any entry not in
            // it. The adapter is redrawn before the totals are recomputed.
            set.clear();
            set.addAll(activity.allJodis);
            RecyclerView.Adapter recyclerViewAdapter = activity.jodiGridAdapter;
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.notifyDataSetChanged();
                activity.updateTotals();
                return;
            }
            Checks.throwUninitialized("jodiGridAdapter");
            throw null;
        }
        case 8: {
            HalfSangamActivity activity = (HalfSangamActivity) target;
            int defaultValue = HalfSangamActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            EditText metOpenPanna = activity.etOpenPanna;
            if (metOpenPanna == null) {
                Checks.throwUninitialized("etOpenPanna");
                throw null;
            }
            String sopenPanna = EditTextReader.textOf(metOpenPanna);
            EditText metCloseDigit = activity.etCloseDigit;
            if (metCloseDigit == null) {
                Checks.throwUninitialized("etCloseDigit");
                throw null;
            }
            String scloseDigit = EditTextReader.textOf(metCloseDigit);
            EditText metClosePoints = activity.etClosePoints;
            if (metClosePoints == null) {
                Checks.throwUninitialized("etClosePoints");
                throw null;
            }
            String scloseStr = EditTextReader.textOf(metClosePoints);
            // Checks stop at the first failure. The panna is checked by length only, so any 3
            // characters pass this step.
            String smsg;
            if (sopenPanna.length() == 0) {
                smsg = "Please enter open panna";
            } else if (sopenPanna.length() != 3) {
                smsg = "Panna must be 3 digits";
            } else if (scloseDigit.length() == 0) {
                smsg = "Please enter close digit";
            } else if (scloseDigit.length() != 1) {
                smsg = "Digit must be 0-9";
            } else {
                AmountRange digitRange = new AmountRange(0, 9);
                Integer scloseR = StringNumberKt.toIntOrNull(scloseDigit);
                // A one-character digit that does not parse, such as "a", gets the same message as
                // a wrong length.
                if (!(scloseR != null && digitRange.contains(scloseR.intValue()))) {
                    smsg = "Digit must be 0-9";
                } else if (scloseStr.length() == 0) {
                    smsg = "Please enter points";
                } else {
                    Integer spoints = StringNumberKt.toIntOrNull(scloseStr);
                    if (spoints == null || spoints.intValue() < 1) {
                        smsg = "Please enter valid points";
                    } else if (!activity.isBettingOpen("Open")) {
                        smsg = "Half Sangam betting is closed";
                    } else {
                        // Points are at least 1 here, and the close digit is a single character
                        // within the 0 to 9 range.
                        HalfSangamActivity.Bid bid = new HalfSangamActivity.Bid(spoints, "Close", scloseDigit, sopenPanna);
                        activity.bids.add(bid);
                        RecyclerView.Adapter bidsAdapter = activity.bidsAdapter;
                        if (bidsAdapter == null) {
                            Checks.throwUninitialized("bidsAdapter");
                            throw null;
                        }
                        bidsAdapter.notifyDataSetChanged();
                        activity.updateTotals();
                        EditText openPannaInput = activity.etOpenPanna;
                        if (openPannaInput == null) {
                            Checks.throwUninitialized("etOpenPanna");
                            throw null;
                        }
                        // Inputs are cleared only after a bid is stored. On any failure they keep
                        // what was typed so it can be corrected.
                        openPannaInput.getText().clear();
                        EditText closeDigitInput = activity.etCloseDigit;
                        if (closeDigitInput == null) {
                            Checks.throwUninitialized("etCloseDigit");
                            throw null;
                        }
                        closeDigitInput.getText().clear();
                        EditText closePointsInput = activity.etClosePoints;
                        if (closePointsInput == null) {
                            Checks.throwUninitialized("etClosePoints");
                            throw null;
                        }
                        closePointsInput.getText().clear();
                        smsg = "Bid added!";
                    }
                }
            }
            // Every path, success or failure, ends in exactly one toast. 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, smsg, 0).show();
            return;
        }

        case 9: {
            Dialog dialog2 = (Dialog) target;
            int defaultValue = HomeActivity.DEFAULT_VALUE;
            Checks.requireParam(dialog2, "$dialog");
            Window dialogWindow = dialog2.getWindow();
            View decorView = null;
            Object objectView = dialogWindow != null ? dialogWindow.getDecorView() : null;
            if (objectView instanceof View) decorView = (View) objectView;
            View animatedView = decorView;
            if (animatedView != null) {
                ViewPropertyAnimator animator = animatedView.animate();
                if (animator != null) {
                    ViewPropertyAnimator animatorX = animator.scaleX(1.03f);
                    if (animatorX != null) {
                        ViewPropertyAnimator animatorY = animatorX.scaleY(1.03f);
                        if (animatorY != null) {
                            ViewPropertyAnimator animatorDuration = animatorY.setDuration(100L);
                            if (animatorDuration != null) {
                                // The window's decor view scales up to 1.03 over 100 ms. dismiss()
                                // below is called right after start(), without waiting for the
                                // animation. When the window or decor view is missing, the dialog
                                // is still dismissed.
                                ViewPropertyAnimator withEndAction = animatorDuration.withEndAction(new DialogAnimationRunnable(dialog2, 0));
                                if (withEndAction != null) {
                                    withEndAction.start();
                                }
                            }
                        }
                    }
                }
            }
            dialog2.dismiss();
            return;
        }

        case 10: {
            BottomSheetDialog dialog3 = (BottomSheetDialog) target;
            int defaultValue = HomeActivity.DEFAULT_VALUE;
            Checks.requireParam(dialog3, "$dialog");
            dialog3.dismiss();
            return;
        }
        case 11: {
            JodiActivity activity = (JodiActivity) target;
            int defaultValue = JodiActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            // When betting is closed the click does nothing here, and this handler shows no
            // message.
            if (activity.canBetNow()) {
                EditText metJodi = activity.jodiInput;
                if (metJodi == null) {
                    Checks.throwUninitialized("etJodi");
                    throw null;
                }
                String sjodi = EditTextReader.textOf(metJodi);
                EditText metPoints = activity.pointsInput;
                if (metPoints == null) {
                    Checks.throwUninitialized("etPoints");
                    throw null;
                }
                String spointsStr = EditTextReader.textOf(metPoints);
                String stoast;
                if (sjodi.length() == 0) {
                    stoast = "Please enter Jodi";
                } else {
                    Integer sjodiR = StringNumberKt.toIntOrNull(sjodi);
                    // Any value from 0 to 99 is accepted after parsing, so "7" and "007" both
                    // become 7, and the bid is sent as the two-digit "07".
                    if (sjodiR != null && sjodiR >= 0 && sjodiR <= 99) {
                        // parseInt runs only after toIntOrNull has returned non-null for the same
                        // string, and the value must be above zero.
                        if (spointsStr.length() != 0 && StringNumberKt.toIntOrNull(spointsStr) != null && Integer.parseInt(spointsStr) > 0) {
                            int points = Integer.parseInt(spointsStr);
                            String sformattedJodi = String.format("%02d", Arrays.copyOf(new Object[]{sjodiR}, 1));
                            Checks.requireValue(sformattedJodi, "format(format, *args)");
                            SharedScheduler defaultDispatcher = DispatcherPool.defaultDispatcher;
                            // This bid job runs on the main dispatcher, while the login, signup
                            // and bank-save jobs start on the IO dispatcher.
                            JobLauncher.launch(ScopeFactory.create(MainDispatcher.dispatcher), null,
                                    new JodiBidCoroutine(activity, points, sformattedJodi, null), 3);
                            return;
                        }
                        stoast = "Please enter valid points";
                    } else {
                        stoast = "Please enter valid Jodi (00-99)";
                    }
                }
                activity.showMessage(stoast);
            }
            return;
        }

        case 12: {
            LoginActivity activity = (LoginActivity) target;
            int defaultValue = LoginActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            // Mode ordinal 0 checks only the mobile number, 1 logs in with a password, and 2
            // registers with name and PIN. Any other ordinal does nothing.
            int modeIndex = EnumOrdinals.ordinalOf(activity.mode);
            if (modeIndex == 0) {
                EditText metMobile = activity.etMobile;
                if (metMobile == null) {
                    Checks.throwUninitialized("etMobile");
                    throw null;
                }
                String sphone = EditTextReader.textOf(metMobile);
                // When isValidMobile returns false, no job is started and this handler shows
                // nothing further.
                if (activity.isValidMobile(sphone)) {
                    activity.setLoading(true);
                    JobLauncher.launch(ScopeFactory.create(DispatcherPool.ioDispatcher), null,
                            new CheckMobileCoroutine(sphone, activity, null), 3);
                }
            } else if (modeIndex == 1) {
                EditText metMobile2 = activity.etMobile;
                if (metMobile2 == null) {
                    Checks.throwUninitialized("etMobile");
                    throw null;
                }
                String sphone2 = EditTextReader.textOf(metMobile2);
                EditText metPassword = activity.etPassword;
                if (metPassword == null) {
                    Checks.throwUninitialized("etPassword");
                    throw null;
                }
                String spassword = EditTextReader.textOf(metPassword);
                if (activity.isValidMobile(sphone2)) {
                    // Only length is checked: at least 4 characters, of any kind.
                    if (spassword.length() < 4) {
                        activity.showError("Password must be at least 4 characters");
                    } else {
                        activity.setLoading(true);
                        JobLauncher.launch(ScopeFactory.create(DispatcherPool.ioDispatcher), null,
                                new PerformLoginJob(sphone2, spassword, activity, null), 3);
                    }
                }
            } else if (modeIndex == 2) {
                EditText metName = activity.etName;
                if (metName == null) {
                    Checks.throwUninitialized("etName");
                    throw null;
                }
                String sname = EditTextReader.textOf(metName);
                EditText metMobile3 = activity.etMobile;
                if (metMobile3 == null) {
                    Checks.throwUninitialized("etMobile");
                    throw null;
                }
                String sphone3 = EditTextReader.textOf(metMobile3);
                EditText metPin = activity.etPin;
                if (metPin == null) {
                    Checks.throwUninitialized("etPin");
                    throw null;
                }
                String spin = EditTextReader.textOf(metPin);
                if (activity.isValidMobile(sphone3)) {
                    if (sname.length() < 2) {
                        activity.showError("Enter valid name");
                    } else if (spin.length() < 4) {
                        activity.showError("PIN must be at least 4 digits");
                    } else {
                        activity.setLoading(true);
                        JobLauncher.launch(ScopeFactory.create(DispatcherPool.ioDispatcher), null,
                                new LoginSignupCoroutine(sname, sphone3, spin, activity, null), 3);
                    }
                }
            }
            return;
        }

        case 13: {
            MainGaliDisawarActivity activity = (MainGaliDisawarActivity) target;
            int startIndex = MainGaliDisawarActivity.START_INDEX;
            Checks.requireParam(activity, "this$0");
            Intent intent = new Intent(activity, WinningActivity.class);

            // WinningActivity receives the section as a string extra under this key.
            intent.putExtra("extra_initial_section", "GALI_DISAWAR_WIN");
            activity.startActivity(intent);
            return;
        }
        case 14: {
            MainStarlineActivity activity = (MainStarlineActivity) target;
            int defaultValue = MainStarlineActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            activity.backDispatcher().handleBack();
            return;
        }
        case 15: {
            MotorActivity activity = (MotorActivity) target;
            int defaultValue = MotorActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            // When the selected session is closed for betting, nothing happens and this handler
            // shows no message.
            if (activity.isBettingOpen(activity.selectedSession)) {
                Set sselectedPanna = activity.selectedPanas;
                String smessage;
                // Selected panas stay selected after adding. Only the digits and points inputs are
                // cleared below.
                if (sselectedPanna.isEmpty()) {
                    smessage = "Please select at least one Pana";
                } else {
                    EditText metPoints2 = activity.etPoints;
                    if (metPoints2 == null) {
                        Checks.throwUninitialized("etPoints");
                        throw null;
                    }
                    String spointsStr3 = EditTextReader.textOf(metPoints2);
                    if (spointsStr3.length() != 0 && StringNumberKt.toIntOrNull(spointsStr3) != null && Integer.parseInt(spointsStr3) > 0) {
                        int points = Integer.parseInt(spointsStr3);
                        // The selected set is iterated as strings; each entry is one pana.
                        for (String spana : (Set<String>) sselectedPanna) {
                            ArrayList sbidList = activity.bids;
                            Collection instances = sbidList;

                            // A bid counts as already added only when both its pana and its
                            // session match the current session. The same pana may therefore be
                            // bid once per session. The search walks all bids once for each
                            // selected pana.
                            boolean alreadyAdded = false;
                            if (!(instances instanceof Collection) || !instances.isEmpty()) {
                                Iterator bidIterator = sbidList.iterator();
                                while (bidIterator.hasNext()) {
                                    MotorBid bid = (MotorBid) bidIterator.next();
                                    if (Checks.areEqual(bid.pana, spana)) {
                                        String sselectedSession = activity.selectedSession;
                                        if (Checks.areEqual(bid.session, sselectedSession)) {
                                            alreadyAdded = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!alreadyAdded) {
                                // The bid id is the current time in milliseconds with the pana
                                // appended as text. For example, 1700000000000 and "128" give
                                // "1700000000000128". Bids added in the same pass can share the
                                // time part but differ in the pana suffix.
                                sbidList.add(new MotorBid(points, System.currentTimeMillis() + spana, spana, activity.selectedSession));
                            }
                        }
                        RecyclerView.Adapter bidsAdapter = activity.bidsAdapter;
                        if (bidsAdapter == null) {
                            Checks.throwUninitialized("bidsAdapter");
                            throw null;
                        }
                        bidsAdapter.notifyDataSetChanged();
                        EditText metDigits = activity.etDigits;
                        if (metDigits == null) {
                            Checks.throwUninitialized("etDigits");
                            throw null;
                        }
                        metDigits.getText().clear();
                        EditText pointsInput = activity.etPoints;
                        if (pointsInput == null) {
                            Checks.throwUninitialized("etPoints");
                            throw null;
                        }
                        pointsInput.getText().clear();
                        activity.updateTotals();
                        // The count is the size of the selection, not the number of bids appended.
                        // Panas skipped as duplicates are still counted, so selecting 3 panas with
                        // 1 already present reports "3 bids added!".
                        smessage = sselectedPanna.size() + " bids added!";
                    } else {
                        smessage = "Please enter valid points";
                    }
                }
                activity.showMessage(smessage);
            }
            return;
        }

        case 16: {
            PannaActivity activity = (PannaActivity) target;
            Set<String> pannaSet = PannaActivity.PANNA_SET;
            Checks.requireParam(activity, "this$0");
            // While menuLocked is set, the click is ignored and no menu appears.
            if (!activity.menuLocked) {
                PopupMenu popupMenu = new PopupMenu(activity, view);
                // Item ids 1 and 2 are what the listener receives to tell Open from Close. A
                // disabled item is shown but cannot be chosen.
                MenuItem menuOpen = popupMenu.getMenu().add(0, 1, 0, "Open");
                Checks.requireValue(menuOpen, "popup.menu.add(0, 1, 0, \"Open\")");
                MenuItem menuClose = popupMenu.getMenu().add(0, 2, 0, "Close");
                Checks.requireValue(menuClose, "popup.menu.add(0, 2, 0, \"Close\")");
                menuOpen.setEnabled(activity.openEnabled);
                menuClose.setEnabled(activity.closeEnabled);
                // The listener is built fresh for each menu, so it reads the activity's state at
                // the moment an item is chosen.
                MenuItemListener listener = new MenuItemListener(activity, 2);
                popupMenu.setOnMenuItemClickListener(listener);
                popupMenu.show();
            }
            return;
        }

        case 17: {
            PassbookActivity activity = (PassbookActivity) target;
            int initialIndex = PassbookActivity.INITIAL_INDEX2;
            Checks.requireParam(activity, "this$0");
            // Field 5 is Calendar.DATE. Subtracting one day rolls over month and year, so 1 March
            // goes to the last day of February and 1 January to 31 December of the year before.
            activity.selectedDate.add(5, -1);
            activity.onDateChanged();
            return;
        }

        case 18: {
            SignupActivity activity = (SignupActivity) target;
            int defaultValue = SignupActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            EditText metName = activity.etName;
            if (metName == null) {
                Checks.throwUninitialized("etName");
                throw null;
            }
            String sname = EditTextReader.textOf(metName);
            EditText metMobile = activity.etMobile;
            if (metMobile == null) {
                Checks.throwUninitialized("etMobile");
                throw null;
            }
            String sphone = EditTextReader.textOf(metMobile);
            EditText metPin = activity.etPin;
            if (metPin == null) {
                Checks.throwUninitialized("etPin");
                throw null;
            }
            String spin = EditTextReader.textOf(metPin);
            // Checks run in order and stop at the first failure: name of at least 2 characters,
            // then mobile, then PIN of at least 4 characters.
            boolean inputValid = sname.length() >= 2;
            if (!inputValid) {
                activity.showError("Enter valid name");
            } else {
                // Only the length is checked, so any ten characters pass as a mobile number.
                inputValid = sphone.length() == 10;
                if (!inputValid) {
                    activity.showError("Mobile must be 10 digits");
                } else {
                    inputValid = spin.length() >= 4;
                    if (!inputValid) {
                        activity.showError("PIN must be at least 4 characters");
                    } else {
                        activity.setLoading(true);
                        UserSessionStore prefManager = activity.prefManager;
                        if (prefManager == null) {
                            Checks.throwUninitialized("prefManager");
                            throw null;
                        }
                        // The token is null when none has been saved, and it is passed on as null.
                        String sFirebaseToken = prefManager.prefs.getString("firebase_token", null);
                        JobLauncher.launch(ScopeFactory.create(DispatcherPool.ioDispatcher), null,
                                new RegisterUserContinuation(sname, sphone, spin, sFirebaseToken, activity, null), 3);
                    }
                }
            }
            return;
        }

        case 19: {
            SingleDigitActivity activity = (SingleDigitActivity) target;
            int defaultValue = SingleDigitActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            // The session menu is not offered while the session is locked or a submission is in
            // progress.
            if (!activity.sessionLocked && !activity.submitting) {
                PopupMenu popupMenu2 = new PopupMenu(activity, view);
                MenuItem menuOpen2 = popupMenu2.getMenu().add(0, 1, 0, "Open");
                Checks.requireValue(menuOpen2, "popup.menu.add(0, 1, 0, \"Open\")");
                MenuItem menuClose2 = popupMenu2.getMenu().add(0, 2, 0, "Close");
                Checks.requireValue(menuClose2, "popup.menu.add(0, 2, 0, \"Close\")");
                menuOpen2.setEnabled(activity.openEnabled);
                menuClose2.setEnabled(activity.closeEnabled);
                // Items 1 and 2 are told apart by id in the listener, as in the panna menu.
                PopupItemListener listener2 = new PopupItemListener(activity, 1);
                popupMenu2.setOnMenuItemClickListener(listener2);
                popupMenu2.show();
            }
            return;
        }

        case 20: {
            SingleDigitBulkActivity activity = (SingleDigitBulkActivity) target;
            int defaultValue = SingleDigitBulkActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            activity.finish();
            return;
        }
        default: {
            WalletActivity activity = (WalletActivity) target;
            int defaultValue = WalletActivity.DEFAULT_VALUE;
            Checks.requireParam(activity, "this$0");
            activity.finish();
            return;
        }
        }
    }
}
