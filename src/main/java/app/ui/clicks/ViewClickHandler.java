/*
 * Routes clicks from several betting, account and wallet screens through one listener, where an
 * integer fixed at construction picks one branch of a switch. Most branches read text from the
 * screen's EditText fields, trim it and check it in a fixed order, stopping at the first failure
 * with a toast, message or field error. When the input passes, a branch either changes the
 * screen's own bid list or selection and refreshes its adapter and totals, or turns on a loading
 * state and starts a coroutine job built from the input values. The other branches finish the
 * screen, open another screen, dismiss a dialog or show an Open/Close popup menu. The handler
 * holds no state beyond its two final fields, so one instance can serve any number of clicks.
 */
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
import app.bidding.RegisterUserJob;
import app.bidding.SaveBankDetailsCoroutine;
import java.util.Calendar;
import java.util.Objects;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import app.prefs.UserSessionStore;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;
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

    /**
     * Chooses the switch branch in onClick: values 3 through 20 have their own case. Because it is
     * final and set once, a given instance always runs the same branch.
     */
    public final int actionId;
    /**
     * The object the chosen branch casts and acts on. It is held for the handler's whole life, so
     * the handler keeps that screen or dialog reachable for as long as a view keeps this listener.
     */
    public final Object target;

    /**
     * Stores both values as given, with no checks. A wrong target type, or a null target, shows up
     * only when a click reaches a case that casts or dereferences it.
     */
    public ViewClickHandler(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    /**
     * Only the two popup-menu branches read the clicked view, using it as the menu anchor.
     * Branches that launch work return right after starting it, so their results arrive later
     * through the job rather than through this method.
     */
    @Override
    public void onClick(View view) {
        // Each case casts target to its own type, so a handler built with a mismatched target
        // fails with a ClassCastException on the first click. Any actionId below 3 or above 20
        // lands in the default case and treats target as a WalletActivity.
        switch (actionId) {
        case 3: {
            AddFundsActivity addFundsActivity = (AddFundsActivity) target;
            // Hands off to the activity's own support action. Nothing is read from the clicked
            // view.
            addFundsActivity.openWhatsAppSupport();
            return;
        }
        case 4: {
            BankDetailsActivity activity = (BankDetailsActivity) target;
            // A missing session store or input field is treated as a broken screen: throw null
            // raises a NullPointerException instead of showing a message.
            UserSessionStore prefManager = activity.prefManager;
            if (prefManager == null) {
                throw null;
            }
            String smobileNo = prefManager.getUserMobile();
            // Without a stored mobile number the whole branch does nothing: there is no
            // validation, no message and no save.
            if (smobileNo != null) {
                EditText metHolder = activity.accountHolderInput;
                if (metHolder == null) {
                    throw null;
                }
                Editable text1 = metHolder.getText();
                // Each field is read the same way: the text is trimmed, and a null Editable
                // becomes an empty string, so the checks below only deal with lengths.
                String sholder = text1 != null ? text1.toString().trim() : null;
                if (sholder == null) sholder = "";
                EditText metAccount = activity.accountNumberInput;
                if (metAccount == null) {
                    throw null;
                }
                Editable text2 = metAccount.getText();
                String saccount = text2 != null ? text2.toString().trim() : null;
                if (saccount == null) saccount = "";
                EditText metIfsc = activity.ifscInput;
                if (metIfsc == null) {
                    throw null;
                }
                Editable text3 = metIfsc.getText();
                String sifsc = (text3 != null ? text3.toString().trim() : null);
                if (sifsc == null) sifsc = "";
                // Locale.ROOT makes the upper-casing independent of the device language. For
                // example, abcd0123456 becomes ABCD0123456, which is 11 characters and passes the
                // length check.
                sifsc = sifsc.toUpperCase(Locale.ROOT);
                EditText metBank = activity.bankNameInput;
                if (metBank == null) {
                    throw null;
                }
                Editable text4 = metBank.getText();
                String sbankName = text4 != null ? text4.toString().trim() : null;
                if (sbankName == null) sbankName = "";
                EditText metBranch = activity.branchInput;
                if (metBranch == null) {
                    throw null;
                }
                Editable text5 = metBranch.getText();
                String sbranch = text5 != null ? text5.toString().trim() : null;
                if (sbranch == null) sbranch = "";

                // Checks run in field order and stop at the first failure, which sets an error on
                // that field and moves focus to it. Bank name and branch are never checked and may
                // be sent empty.
                boolean ifscLengthValid = true;
                boolean hasHolder = sholder.length() != 0;
                if (!hasHolder) {
                    TextView textView1 = activity.accountHolderInput;
                    if (textView1 == null) {
                        throw null;
                    }
                    textView1.setError("Account holder name is required");
                    EditText targetTextView = activity.accountHolderInput;
                    if (targetTextView != null) targetTextView.requestFocus();
                    else {
                        throw null;
                    }
                    return;
                }
                if (saccount.length() == 0) {
                    TextView textView2 = activity.accountNumberInput;
                    if (textView2 == null) {
                        throw null;
                    }
                    textView2.setError("Account number is required");
                    EditText targetTextView = activity.accountNumberInput;
                    if (targetTextView != null) targetTextView.requestFocus();
                    else {
                        throw null;
                    }
                    return;
                }
                if (sifsc.length() == 0) {
                    TextView textView3 = activity.ifscInput;
                    if (textView3 == null) {
                        throw null;
                    }
                    textView3.setError("IFSC code is required");
                    EditText editText = activity.ifscInput;
                    if (editText != null) {
                        editText.requestFocus();
                        return;
                    }
                    throw null;
                }
                // Only the length is checked, not the character pattern, so any 11 characters
                // pass, while 10 or 12 characters get the length message.
                if (sifsc.length() != 11) ifscLengthValid = false;
                if (!ifscLengthValid) {
                    TextView ifscInput2 = activity.ifscInput;
                    if (ifscInput2 == null) {
                        throw null;
                    }
                    ifscInput2.setError("IFSC code must be 11 characters");
                    EditText editText = activity.ifscInput;
                    if (editText != null) {
                        editText.requestFocus();
                        return;
                    }
                    throw null;
                }
                // The loading state and the disabled save button keep a second tap from starting
                // another save while the first is running. This branch never turns either of them
                // back, so that is left to the job.
                activity.setLoading(true);
                View button = activity.saveButton;
                if (button == null) {
                    throw null;
                }
                button.setEnabled(false);
                // The job runs on a new IO scope that is not tied to the activity lifecycle, so it
                // keeps running if the screen closes. It receives the trimmed values and the
                // activity.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new SaveBankDetailsCoroutine(smobileNo, sholder, saccount, sifsc, sbankName, sbranch, activity));
            }
            return;
        }

        case 5: {
            ChangePasswordActivity activity = (ChangePasswordActivity) target;
            EditText metCurrentPassword = activity.currentPasswordInput;
            if (metCurrentPassword == null) {
                throw null;
            }
            String currentPassword = metCurrentPassword.getText().toString().trim();
            EditText metNewPassword = activity.newPasswordInput;
            if (metNewPassword == null) {
                throw null;
            }
            String newPassword = metNewPassword.getText().toString().trim();
            EditText metConfirmPassword = activity.confirmPasswordInput;
            if (metConfirmPassword == null) {
                throw null;
            }
            String confirmPassword = metConfirmPassword.getText().toString().trim();
            // Each failing check picks the field to focus and falls through to the single
            // requestFocus call at the end. Only the success path returns early.
            EditText focusField;
            if (currentPassword.length() == 0) {
                activity.showToast("Please enter current password");
                focusField = activity.currentPasswordInput;
                if (focusField == null) {
                    throw null;
                }
            } else if (newPassword.length() == 0) {
                activity.showToast("Please enter new password");
                focusField = activity.newPasswordInput;
                if (focusField == null) {
                    throw null;
                }
            } else if (newPassword.length() < 4) {
                activity.showToast("New password must be at least 4 characters");
                focusField = activity.newPasswordInput;
                if (focusField == null) {
                    throw null;
                }
            } else if (confirmPassword.length() == 0) {
                activity.showToast("Please confirm new password");
                focusField = activity.confirmPasswordInput;
                if (focusField == null) {
                    throw null;
                }
            } else if (!Objects.equals(newPassword, confirmPassword)) {
                activity.showToast("Passwords do not match");
                focusField = activity.confirmPasswordInput;
                if (focusField == null) {
                    throw null;
                }
            } else {
                // The check that the new password differs from the current one comes last, after
                // the confirmation matches. Equal values show a toast and focus the new-password
                // field.
                if (!Objects.equals(currentPassword, newPassword)) {
                    View progressBar1 = activity.progressBar;
                    if (progressBar1 == null) {
                        throw null;
                    }
                    progressBar1.setVisibility(View.VISIBLE);
                    View changePasswordButton = activity.changeButton;
                    if (changePasswordButton == null) {
                        throw null;
                    }
                    changePasswordButton.setEnabled(false);
                    // lifecycleScope ties the job to the activity, so the job is cancelled when
                    // the activity is destroyed. Dispatchers.IO keeps the request off the main
                    // thread.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                            new ChangePasswordCoroutine(activity, currentPassword, newPassword));
                    return;
                }
                activity.showToast("New password must be different from current password");
                focusField = activity.newPasswordInput;
                if (focusField == null) {
                    throw null;
                }
            }
            focusField.requestFocus();
            return;
        }

        case 6: {
            FullSangamActivity activity = (FullSangamActivity) target;
            // Closes the screen. Nothing is saved here.
            activity.finish();
            return;
        }
        case 7: {
            GroupJodiActivity activity = (GroupJodiActivity) target;
            // The selection is cleared and then refilled from the full list, so it ends up holding
            // exactly the entries of allJodis whatever it held before, with repeats collapsed
            // because it is a Set.
            Set set = activity.selectedJodis;
            set.clear();
            set.addAll(activity.allJodis);
            RecyclerView.Adapter recyclerViewAdapter = activity.jodiGridAdapter;
            if (recyclerViewAdapter != null) {
                // The adapter is told that everything changed before the totals are recomputed. A
                // null adapter throws only after the selection has already been replaced.
                recyclerViewAdapter.notifyDataSetChanged();
                activity.updateTotals();
                return;
            }
            throw null;
        }
        case 8: {
            HalfSangamActivity activity = (HalfSangamActivity) target;
            EditText metOpenPanna = activity.openPannaInput;
            if (metOpenPanna == null) {
                throw null;
            }
            String sopenPanna = metOpenPanna.getText().toString().trim();
            EditText metCloseDigit = activity.closeDigitInput;
            if (metCloseDigit == null) {
                throw null;
            }
            String scloseDigit = metCloseDigit.getText().toString().trim();
            EditText metClosePoints = activity.closePointsInput;
            if (metClosePoints == null) {
                throw null;
            }
            String sclosePoints = metClosePoints.getText().toString().trim();
            String smsg;
            // The order is: open panna present and exactly 3 characters, close digit present and
            // one character that parses to 0-9, points present and at least 1, then an open
            // session. Only the panna's length is checked, so any 3 characters pass.
            if (sopenPanna.length() == 0) {
                smsg = "Please enter open panna";
            } else if (sopenPanna.length() != 3) {
                smsg = "Panna must be 3 digits";
            } else if (scloseDigit.length() == 0) {
                smsg = "Please enter close digit";
            } else if (scloseDigit.length() != 1) {
                smsg = "Digit must be 0-9";
            } else {
                // A single character that is not a digit, such as a or a minus sign, passes the
                // length check but parses to null, and it gets the same 0-9 message.
                Integer scloseValue = StringsKt.toIntOrNull(scloseDigit);
                if (!(scloseValue != null && scloseValue >= 0 && scloseValue <= 9)) {
                    smsg = "Digit must be 0-9";
                } else if (sclosePoints.length() == 0) {
                    smsg = "Please enter points";
                } else {
                    // toIntOrNull returns null for text that is not a number or does not fit in an
                    // int. So 0, -5 and an oversized value such as 99999999999 all end in the
                    // valid-points message.
                    Integer spoints = StringsKt.toIntOrNull(sclosePoints);
                    if (spoints == null || spoints.intValue() < 1) {
                        smsg = "Please enter valid points";
                    } else if (!activity.isSessionOpen("Open")) {
                        smsg = "Half Sangam betting is closed";
                    } else {
                        // The bid is built from the label Close, the close digit, the open panna
                        // and the parsed points, in that argument order, and appended to the list.
                        HalfSangamActivity.HalfSangamBid bid = new HalfSangamActivity.HalfSangamBid("Close", scloseDigit, sopenPanna, spoints);
                        activity.bids.add(bid);
                        RecyclerView.Adapter bidsAdapter = activity.bidsAdapter;
                        if (bidsAdapter == null) {
                            throw null;
                        }
                        bidsAdapter.notifyDataSetChanged();
                        activity.updateTotals();
                        // Inputs are cleared only after a bid is added. On any failure the typed
                        // values stay in place so they can be corrected.
                        EditText openPannaInput = activity.openPannaInput;
                        if (openPannaInput == null) {
                            throw null;
                        }
                        openPannaInput.getText().clear();
                        EditText closeDigitInput = activity.closeDigitInput;
                        if (closeDigitInput == null) {
                            throw null;
                        }
                        closeDigitInput.getText().clear();
                        EditText closePointsInput = activity.closePointsInput;
                        if (closePointsInput == null) {
                            throw null;
                        }
                        closePointsInput.getText().clear();
                        smsg = "Bid added!";
                    }
                }
            }
            // Every path, success or failure, ends in exactly one toast.
            Toast.makeText(activity, smsg, Toast.LENGTH_SHORT).show();
            return;
        }

        case 9: {
            // Here the target is a plain Dialog, not an activity.
            Dialog dialog2 = (Dialog) target;
            Window dialogWindow = dialog2.getWindow();
            View decorView = null;
            // Each step of the chain is null-checked, so a dialog without a window or decor view
            // skips the animation and is still dismissed below.
            Object objectView = dialogWindow != null ? dialogWindow.getDecorView() : null;
            if (objectView instanceof View) decorView = (View) objectView;
            View animatedView = decorView;
            if (animatedView != null) {
                ViewPropertyAnimator animator = animatedView.animate();
                if (animator != null) {
                    // Scales the dialog's decor view up by 3 percent on both axes over 100
                    // milliseconds. It attaches DialogAnimationRunnable, given argument 0, as the
                    // end action.
                    ViewPropertyAnimator animatorX = animator.scaleX(1.03f);
                    if (animatorX != null) {
                        ViewPropertyAnimator animatorY = animatorX.scaleY(1.03f);
                        if (animatorY != null) {
                            ViewPropertyAnimator animatorDuration = animatorY.setDuration(100L);
                            if (animatorDuration != null) {
                                ViewPropertyAnimator withEndAction = animatorDuration.withEndAction(new DialogAnimationRunnable(dialog2, 0));
                                if (withEndAction != null) {
                                    withEndAction.start();
                                }
                            }
                        }
                    }
                }
            }
            // Dismissal is called right after the animation starts, not from the end action, so it
            // runs on every click whatever the animation chain returned.
            dialog2.dismiss();
            return;
        }

        case 10: {
            BottomSheetDialog dialog3 = (BottomSheetDialog) target;
            // Closes the bottom sheet, with no other effect.
            dialog3.dismiss();
            return;
        }
        case 11: {
            JodiActivity activity = (JodiActivity) target;
            // When betting is not allowed, this branch returns without reading any field or
            // showing anything itself.
            if (activity.canBetNow()) {
                EditText metJodi = activity.jodiInput;
                if (metJodi == null) {
                    throw null;
                }
                String sjodi = metJodi.getText().toString().trim();
                EditText metPoints = activity.pointsInput;
                if (metPoints == null) {
                    throw null;
                }
                String spointsStr = metPoints.getText().toString().trim();
                String stoast;
                if (sjodi.length() == 0) {
                    stoast = "Please enter Jodi";
                } else {
                    // The Jodi must parse as an int from 0 to 99. Both 7 and 007 give 7, while 100
                    // and -1 are rejected.
                    Integer sjodiR = StringsKt.toIntOrNull(sjodi);
                    if (sjodiR != null && sjodiR >= 0 && sjodiR <= 99) {
                        // toIntOrNull rejects non-numbers and values that overflow an int, so the
                        // parseInt calls after it cannot throw. The value must also be above 0, so
                        // 0 is rejected.
                        if (spointsStr.length() != 0 && StringsKt.toIntOrNull(spointsStr) != null && Integer.parseInt(spointsStr) > 0) {
                            int points = Integer.parseInt(spointsStr);
                            // Pads the value to two digits, so 7 becomes 07 and 42 stays 42. The
                            // one-element array is the varargs argument for the single
                            // placeholder.
                            String sformattedJodi = String.format("%02d", Arrays.copyOf(new Object[]{sjodiR}, 1));
                            // This job starts on the main dispatcher in a new scope that is not
                            // tied to the activity. No loading state is set before it starts.
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    new JodiBidCoroutine(activity, points, sformattedJodi));
                            return;
                        }
                        stoast = "Please enter valid points";
                    } else {
                        stoast = "Please enter valid Jodi (00-99)";
                    }
                }
                activity.showToast(stoast);
            }
            return;
        }

        case 12: {
            LoginActivity activity = (LoginActivity) target;
            // The mode's ordinal picks the flow: 0 checks the mobile number alone, 1 logs in with
            // mobile and password, and 2 signs up with name, mobile and PIN. Any other ordinal
            // does nothing.
            int modeIndex = activity.mode.ordinal();
            if (modeIndex == 0) {
                EditText metMobile = activity.etMobile;
                if (metMobile == null) {
                    throw null;
                }
                String sphone = metMobile.getText().toString().trim();
                // If isValidMobile rejects the number, this branch shows nothing itself and starts
                // no job.
                if (activity.isValidMobile(sphone)) {
                    activity.setLoading(true);
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new CheckMobileCoroutine(sphone, activity));
                }
            } else if (modeIndex == 1) {
                EditText metMobile2 = activity.etMobile;
                if (metMobile2 == null) {
                    throw null;
                }
                String sphone2 = metMobile2.getText().toString().trim();
                EditText metPassword = activity.etPassword;
                if (metPassword == null) {
                    throw null;
                }
                String spassword = metPassword.getText().toString().trim();
                if (activity.isValidMobile(sphone2)) {
                    // Password length is counted after trimming and must be at least 4. The number
                    // is checked first, so an invalid number hides a short password.
                    if (spassword.length() < 4) {
                        activity.showMessage("Password must be at least 4 characters");
                    } else {
                        activity.setLoading(true);
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new PerformLoginJob(sphone2, spassword, activity));
                    }
                }
            } else if (modeIndex == 2) {
                EditText metName = activity.etName;
                if (metName == null) {
                    throw null;
                }
                String sname = metName.getText().toString().trim();
                EditText metMobile3 = activity.etMobile;
                if (metMobile3 == null) {
                    throw null;
                }
                String sphone3 = metMobile3.getText().toString().trim();
                EditText metPin = activity.etPin;
                if (metPin == null) {
                    throw null;
                }
                String spin = metPin.getText().toString().trim();
                if (activity.isValidMobile(sphone3)) {
                    // Name must be at least 2 characters and is checked before the PIN, which must
                    // be at least 4. The job starts only after setLoading(true).
                    if (sname.length() < 2) {
                        activity.showMessage("Enter valid name");
                    } else if (spin.length() < 4) {
                        activity.showMessage("PIN must be at least 4 digits");
                    } else {
                        activity.setLoading(true);
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new LoginSignupCoroutine(sname, sphone3, spin, activity));
                    }
                }
            }
            return;
        }

        case 13: {
            MainGaliDisawarActivity activity = (MainGaliDisawarActivity) target;
            // Opens the winnings screen and passes the section key under extra_initial_section.
            // This activity is not finished, so it stays behind the new screen.
            Intent intent = new Intent(activity, WinningActivity.class);

            intent.putExtra("extra_initial_section", "GALI_DISAWAR_WIN");
            activity.startActivity(intent);
            return;
        }
        case 14: {
            MainStarlineActivity activity = (MainStarlineActivity) target;
            // Goes through the back-press dispatcher instead of finishing directly, so an enabled
            // back callback registered on the activity handles the press before the default back
            // behaviour.
            activity.getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        case 15: {
            MotorActivity activity = (MotorActivity) target;
            // When betting is closed for the selected session, the branch returns without touching
            // the bids or showing a message itself.
            if (activity.isBettingOpen(activity.selectedSession)) {
                Set sselectedPanna = activity.selectedPanas;
                String smessage;
                if (sselectedPanna.isEmpty()) {
                    smessage = "Please select at least one Pana";
                } else {
                    EditText metPoints2 = activity.etPoints;
                    if (metPoints2 == null) {
                        throw null;
                    }
                    String spointsStr3 = metPoints2.getText().toString().trim();
                    // Uses the same points rule as the Jodi branch: the text must parse as an int
                    // and be above 0.
                    if (spointsStr3.length() != 0 && StringsKt.toIntOrNull(spointsStr3) != null && Integer.parseInt(spointsStr3) > 0) {
                        int points = Integer.parseInt(spointsStr3);
                        // One bid is made for each selected pana, all with the same points and the
                        // current session.
                        for (String spana : (Set<String>) sselectedPanna) {
                            ArrayList sbidList = activity.bids;
                            Collection instances = sbidList;

                            boolean alreadyAdded = false;
                            // A pana is skipped when a bid already exists with the same pana and
                            // the same session, so each pana is held at most once per session. The
                            // instanceof test is always true for this list and only serves as an
                            // empty-list shortcut.
                            if (!(instances instanceof Collection) || !instances.isEmpty()) {
                                Iterator bidIterator = sbidList.iterator();
                                while (bidIterator.hasNext()) {
                                    MotorBid bid = (MotorBid) bidIterator.next();
                                    if (Objects.equals(bid.panna, spana)) {
                                        if (Objects.equals(bid.type, activity.selectedSession)) {
                                            alreadyAdded = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!alreadyAdded) {
                                // The id joins the current time in milliseconds with the pana as
                                // text; for example, 5000 and 128 give 5000128. Bids added in one
                                // pass share the time part and differ by pana.
                                sbidList.add(new MotorBid(points, System.currentTimeMillis() + spana, spana, activity.selectedSession));
                            }
                        }
                        RecyclerView.Adapter bidsAdapter = activity.bidsAdapter;
                        if (bidsAdapter == null) {
                            throw null;
                        }
                        bidsAdapter.notifyDataSetChanged();
                        // Clears the digit and points inputs but leaves the pana selection in
                        // place.
                        EditText metDigits = activity.etDigits;
                        if (metDigits == null) {
                            throw null;
                        }
                        metDigits.getText().clear();
                        EditText pointsInput = activity.etPoints;
                        if (pointsInput == null) {
                            throw null;
                        }
                        pointsInput.getText().clear();
                        activity.updateTotals();
                        // The number in the message is the size of the selection.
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
            // No menu is shown while the activity reports the menu as locked.
            if (!activity.menuLocked) {
                PopupMenu popupMenu = new PopupMenu(activity, view);
                // Open gets id 1 and Close gets id 2. Disabled items still appear but cannot be
                // picked, and the listener is given the activity and argument 2.
                MenuItem menuOpen = popupMenu.getMenu().add(0, 1, 0, "Open");
                MenuItem menuClose = popupMenu.getMenu().add(0, 2, 0, "Close");
                menuOpen.setEnabled(activity.openEnabled);
                menuClose.setEnabled(activity.closeEnabled);
                MenuItemListener listener = new MenuItemListener(activity, 2);
                popupMenu.setOnMenuItemClickListener(listener);
                popupMenu.show();
            }
            return;
        }

        case 17: {
            PassbookActivity activity = (PassbookActivity) target;
            // Subtracting one day rolls over month and year, so 1 March
            // goes to the last day of February and 1 January to 31 December of the year before.
            activity.selectedDate.add(Calendar.DATE, -1);
            // onDateChanged is called after the calendar moves, so it sees the new day. The
            // Calendar is changed in place, not replaced.
            activity.onDateChanged();
            return;
        }

        case 18: {
            SignupActivity activity = (SignupActivity) target;
            EditText metName = activity.etName;
            if (metName == null) {
                throw null;
            }
            String sname = metName.getText().toString().trim();
            EditText metMobile = activity.etMobile;
            if (metMobile == null) {
                throw null;
            }
            String sphone = metMobile.getText().toString().trim();
            EditText metPin = activity.etPin;
            if (metPin == null) {
                throw null;
            }
            String spin = metPin.getText().toString().trim();
            // Checks run in the order name, mobile, PIN, stopping at the first failure. The mobile
            // rule checks length only: exactly 10 characters after trimming, with no digit check.
            boolean inputValid = sname.length() >= 2;
            if (!inputValid) {
                activity.showMessage("Enter valid name");
            } else {
                inputValid = sphone.length() == 10;
                if (!inputValid) {
                    activity.showMessage("Mobile must be 10 digits");
                } else {
                    inputValid = spin.length() >= 4;
                    if (!inputValid) {
                        activity.showMessage("PIN must be at least 4 characters");
                    } else {
                        // The loading state is set only once all three checks pass.
                        activity.setLoading(true);
                        UserSessionStore prefManager = activity.prefManager;
                        if (prefManager == null) {
                            throw null;
                        }
                        // The token is read straight from shared preferences under firebase_token.
                        // It is null if nothing was stored, and in that case null is passed to the
                        // job.
                        String sFirebaseToken = prefManager.prefs.getString("firebase_token", null);
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new RegisterUserJob(sname, sphone, spin, sFirebaseToken, activity));
                    }
                }
            }
            return;
        }

        case 19: {
            SingleDigitActivity activity = (SingleDigitActivity) target;
            // Either a locked session or a submission in progress blocks the menu.
            if (!activity.sessionLocked && !activity.submitting) {
                PopupMenu popupMenu2 = new PopupMenu(activity, view);
                MenuItem menuOpen2 = popupMenu2.getMenu().add(0, 1, 0, "Open");
                MenuItem menuClose2 = popupMenu2.getMenu().add(0, 2, 0, "Close");
                menuOpen2.setEnabled(activity.openSessionAvailable);
                menuClose2.setEnabled(activity.closeSessionAvailable);
                // Uses the same Open/Close ids as the panna menu, but a different listener type,
                // which receives argument 1.
                PopupItemListener listener2 = new PopupItemListener(activity, 1);
                popupMenu2.setOnMenuItemClickListener(listener2);
                popupMenu2.show();
            }
            return;
        }

        case 20: {
            SingleDigitBulkActivity activity = (SingleDigitBulkActivity) target;
            // Closes the bulk screen, with nothing saved here.
            activity.finish();
            return;
        }
        default: {
            // Closes the wallet screen. This is the same single action as cases 6 and 20, but on a
            // different screen type.
            WalletActivity activity = (WalletActivity) target;
            activity.finish();
            return;
        }
        }
    }
}
