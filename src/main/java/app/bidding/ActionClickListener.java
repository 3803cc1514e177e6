/*
 * Handles a view click by running one of eighteen screen actions picked by an integer id, casting
 * the stored target to the screen type that id expects. Some actions open another screen or show a
 * date picker. Others show an Open/Close popup whose choice is handled by MenuItemClickListener.
 * The rest check input fields and then either change the screen's own bid lists or start a
 * coroutine job that submits or saves data. Most branches read and change public fields on the
 * target screen, such as bid lists, session flags and submit buttons. Before a submit job starts,
 * its button is disabled and relabelled.
 */
package app.bidding;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.prefs.UserSessionStore;
import app.validation.PanaValidator;

import com.renverex.ui.BasePageActivity;
import com.renverex.ui.DoublePanaBulkActivity;
import com.renverex.ui.FullSangamActivity;
import com.renverex.ui.GroupJodiActivity;
import com.renverex.ui.JodiActivity;
import com.renverex.ui.JodiBulkActivity;
import com.renverex.ui.LoginActivity;
import com.renverex.ui.MainGaliDisawarActivity;
import com.renverex.ui.MainStarlineActivity;
import com.renverex.ui.NotificationsActivity;
import com.renverex.ui.PannaActivity;
import com.renverex.ui.PannaAddBidCoroutine;
import com.renverex.ui.PassbookActivity;
import com.renverex.ui.ProfileActivity;
import com.renverex.ui.SPDPTPActivity;
import com.renverex.ui.SignupActivity;
import com.renverex.ui.SingleDigitActivity;
import com.renverex.ui.SingleDigitBulkActivity;
import com.renverex.ui.SinglePanaBulkActivity;
import com.renverex.ui.WinningActivity;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Click listener shared by several screens; actionId selects which screen action runs on target.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; ids 0 to 16 each have their own case, and any other value falls
     * to the default branch, which treats the target as a SinglePanaBulkActivity.
     */
    public final int actionId;
    /**
     * Must be an instance of the type that the chosen branch casts to (a Dialog for id 6),
     * otherwise the click throws ClassCastException.
     */
    public final Object target;

    /**
     * Nothing is checked here, so a wrong id and target pair only fails when the view is clicked.
     */
    public ActionClickListener(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    /**
     * Each branch ends with break or return, and no code follows the switch, so the two have the
     * same effect.
     */
    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0: {
                // Opens the notifications screen, using the base page as the Context.
                BasePageActivity other = (BasePageActivity) target;
                other.startActivity(new Intent((Context) other, NotificationsActivity.class));
                break;
            }
            case 1: {
                DoublePanaBulkActivity other = (DoublePanaBulkActivity) target;
                // While the screen is locked, the click does nothing and no menu appears.
                if (!other.locked) {
                    PopupMenu popupMenu = new PopupMenu((Context) other, view);
                    MenuItem item = popupMenu.getMenu().add(0, 1, 0, "Open");
                    MenuItem item2 = popupMenu.getMenu().add(0, 2, 0, "Close");
                    // Item ids 1 and 2 let the listener tell Open from Close, and each item is
                    // enabled only while that session is available; listener mode 0 selects the
                    // handling for this screen.
                    item.setEnabled(other.openAvailable);
                    item2.setEnabled(other.closeAvailable);
                    popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(other, 0));
                    popupMenu.show();
                    break;
                } else {
                    return;
                }
            }
            case 2: {
                FullSangamActivity other = (FullSangamActivity) target;
                String openPanna = other.openPannaInput.getText().toString().trim();
                String closePanna = other.closePannaInput.getText().toString().trim();
                String pointsText = other.pointsInput.getText().toString().trim();
                String str;
                // The checks run in order and the first failure picks the one toast shown, so open
                // panna "12" with an empty close panna reports "Open panna must be 3 digits". Only
                // the length is checked here, not whether the characters are digits.
                if (openPanna.length() == 0) {
                    str = "Please enter open panna";
                } else if (openPanna.length() != 3) {
                    str = "Open panna must be 3 digits";
                } else if (closePanna.length() == 0) {
                    str = "Please enter close panna";
                } else if (closePanna.length() != 3) {
                    str = "Close panna must be 3 digits";
                } else if (pointsText.length() == 0) {
                    str = "Please enter points";
                } else {
                    // toIntOrNull yields null for text like "abc" or a number beyond the int
                    // range, and both get "Please enter valid points", as does "0".
                    Integer points = StringsKt.toIntOrNull(pointsText);
                    if (points == null || (points.intValue()) < 1) {
                        str = "Please enter valid points";
                    } else if (!other.isOpenSession()) {
                        str = "Open session is closed. Cannot place Full Sangam bid.";
                    } else {
                        // The bid is stored, the list and totals are refreshed, and then all three
                        // fields are cleared so the next bid starts blank.
                        other.bids.add(new FullSangamActivity.FullSangamBid(openPanna, closePanna, points.intValue()));
                        other.bidsAdapter.notifyDataSetChanged();
                        other.updateTotals();
                        other.openPannaInput.getText().clear();
                        other.closePannaInput.getText().clear();
                        other.pointsInput.getText().clear();
                        str = "Bid added!";
                    }
                }
                // Shown on every path of this branch, so a success also gets a toast.
                Toast.makeText(other, str, Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                GroupJodiActivity other = (GroupJodiActivity) target;
                // Empties the selection and then refreshes both the grid and the totals, so they
                // match the empty set.
                other.selectedJodis.clear();
                other.jodiGridAdapter.notifyDataSetChanged();
                other.updateTotals();
                break;
            }
            case 4: {
                JodiActivity other = (JodiActivity) target;
                final ArrayList<Bid> arrayList = other.bids;
                String str2;
                // An empty bid list is rejected before the time check and before the mobile
                // lookup.
                if (arrayList.isEmpty()) {
                    str2 = "Please add at least one bid";
                } else {
                    // When betting is not allowed now, this branch returns without showing a
                    // message of its own.
                    if (!other.canBetNow()) {
                        return;
                    }
                    String storedMobile = other.prefManager.getUserMobile();
                    // A null, empty or whitespace-only stored mobile gets the re-login message
                    // instead of a submission.
                    String mobile = storedMobile == null ? null : storedMobile.trim();
                    if (mobile != null && mobile.length() != 0) {
                        int total = 0;
                        // The amounts are summed as an int and then widened to double; for
                        // example, bids of 10, 20 and 5 give 35.0.
                        for (Bid bid : arrayList) {
                            total += bid.amount;
                        }
                        double sumOf = total;
                        // The button is disabled and relabelled before the job starts, so another
                        // tap cannot start a second submission while this one runs.
                        other.submitButton.setEnabled(false);
                        other.submitButton.setText("Submitting...");
                        // The job runs in a new scope on the IO dispatcher that is not tied to the
                        // activity's lifecycle, and it gets the mobile, the total and the screen.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new JodiSubmitJob(mobile, sumOf, other));
                        break;
                    } else {
                        str2 = "Missing user mobile, please re-login";
                    }
                }
                other.showToast(str2);
                break;
            }
            case 5: {
                JodiBulkActivity other = (JodiBulkActivity) target;
                String jodi = other.jodiInput.getText().toString().trim();
                if (jodi.length() > 0) {
                    // A single digit is padded to a two-digit jodi; longer input is ignored
                    if (jodi.length() == 1) {
                        // For example, "7" becomes "07" before it is passed to addJodi.
                        jodi = "0" + jodi;
                    } else if (jodi.length() != 2) {
                        break;
                    }
                    // Only the length has been checked, so addJodi receives any two-character
                    // string.
                    other.addJodi(jodi);
                } else {
                    other.showMessage("Please enter a Jodi number");
                }
                break;
            }
            case 6: {
                // For this id the target is the dialog itself, and the click closes it.
                Dialog dialog = (Dialog) target;
                dialog.dismiss();
                break;
            }
            case 7: {
                LoginActivity other = (LoginActivity) target;
                String mobile = other.etMobile.getText().toString().trim();
                // Only emptiness and a length of exactly 10 are checked; after either error, focus
                // goes back to the mobile field.
                if (mobile.length() == 0) {
                    other.showMessage("Please enter your mobile number first");
                    other.etMobile.requestFocus();
                    break;
                } else {
                    if (mobile.length() != 10) {
                        other.showMessage("Please enter a valid 10-digit mobile number");
                        other.etMobile.requestFocus();
                        break;
                    } else {
                        // The forgot-password request starts only when the support number is not blank.
                        if (!StringsKt.isBlank(other.supportWhatsapp)) {
                            // Loading is switched on before the IO job starts, and the job gets
                            // the trimmed mobile and the screen.
                            other.setLoading(true);
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ForgotPasswordJob(mobile, other));
                            break;
                        } else {
                            other.showMessage("Support not available. Please try again later.");
                            break;
                        }
                    }
                }
            }
            case 8: {
                MainGaliDisawarActivity other = (MainGaliDisawarActivity) target;
                Intent intent = new Intent((Context)other, WinningActivity.class);
                // The extra names the section WinningActivity opens with; this screen sends
                // "GALI_DISAWAR_BID".
                intent.putExtra("extra_initial_section", "GALI_DISAWAR_BID");
                other.startActivity(intent);
                break;
            }
            case 9: {
                MainStarlineActivity other = (MainStarlineActivity) target;
                Intent intent2 = new Intent((Context)other, WinningActivity.class);
                // Same screen as the previous branch, but opened on the "STARLINE_WIN" section.
                intent2.putExtra("extra_initial_section", "STARLINE_WIN");
                other.startActivity(intent2);
                break;
            }
            case 10: {
                PannaActivity other = (PannaActivity) target;
                // When the selected session is closed, the click ends here without a toast from
                // this branch.
                if (!other.isSessionOpen(other.selectedSession)) {
                    break;
                } else {
                    String panaText = other.panaInput.getText().toString().trim();
                    String pointsText = other.pointsInput.getText().toString().trim();
                    String str4;
                    if (panaText.length() == 0) {
                        str4 = "Please enter Pana";
                    } else {
                        // A null result from normalizePana means the text could not be turned into
                        // a 3-digit pana.
                        String pana = PanaValidator.normalizePana(panaText);
                        if (pana == null) {
                            str4 = "Please enter valid 3-digit Pana";
                        } else {
                            Set<String> set = other.validPanas;
                            // The normalized pana must also be in the screen's set of valid panas,
                            // and the message quotes the text as typed.
                            if (!set.contains(pana)) {
                                // Types 3, 4 and 5 name Single, Double and Triple Pana, and any
                                // other value falls back to "Pana".
                                int i = other.panaType;
                                String str5 = "Pana";
                                if (i != 3) {
                                    if (i != 4) {
                                        if (i == 5) {
                                            str5 = "Triple Pana";
                                        }
                                    } else {
                                        str5 = "Double Pana";
                                    }
                                } else {
                                    str5 = "Single Pana";
                                }
                                str4 = "'" + panaText + "' is not a valid " + str5 + ". Please select from suggestions.";
                            } else {
                                // When normalizing changed the text, the field is rewritten with
                                // the normalized value and the cursor moves to its end.
                                if (!Objects.equals(panaText, pana)) {
                                    other.panaInput.setText(pana);
                                    other.panaInput.setSelection(pana.length());
                                }
                                // The checks short-circuit, so Integer.parseInt runs only after
                                // toIntOrNull has succeeded and cannot throw; blank, non-numeric,
                                // out-of-range, zero and negative points are all rejected.
                                if ((pointsText.length() == 0) || StringsKt.toIntOrNull(pointsText) == null || Integer.parseInt(pointsText) <= 0) {
                                    str4 = "Please enter valid points";
                                } else {
                                    int parseInt = Integer.parseInt(pointsText);
                                    // Adding the bid runs on the Main dispatcher and gets the
                                    // parsed points and the normalized pana.
                                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PannaAddBidCoroutine(other, parseInt, pana));
                                    break;
                                }
                            }
                        }
                    }
                    // Reached only on error paths; a successful add leaves earlier through break.
                    other.showToast(str4);
                    break;
                }
            }
            case 11: {
                PassbookActivity other = (PassbookActivity) target;
                // The picker opens on the stored selectedDate; Calendar.MONTH is zero-based, as
                // DatePickerDialog expects, and listener mode 0 handles the chosen date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(other, new DateSetListener(other, 0), other.selectedDate.get(Calendar.YEAR), other.selectedDate.get(Calendar.MONTH), other.selectedDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            }
            case 12: {
                ProfileActivity other = (ProfileActivity) target;
                Editable nameText = other.etProfileName.getText();
                // A null Editable is treated as an empty string, so the checks below never see
                // null.
                String name = nameText == null ? null : nameText.toString().trim();
                if (name == null) {
                    name = "";
                }
                Editable emailText = other.etProfileEmail.getText();
                String email = emailText == null ? null : emailText.toString().trim();
                if (email == null) {
                    email = "";
                }
                String mobile = other.prefManager.getUserMobile();
                // With no stored mobile, nothing is saved and no message is shown.
                if (mobile == null) {
                    break;
                }
                String s2;
                // The name needs at least 2 characters after trimming.
                if (name.length() < 2) {
                    s2 = "Enter a valid name";
                } else if ((email.length() > 0) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    s2 = "Enter a valid email address";
                } else {
                    other.btnSaveProfile.setEnabled(false);
                    other.btnSaveProfile.setText("Saving...");
                    // Unlike the other submit jobs, this one runs in the activity's lifecycleScope
                    // on the IO dispatcher, so it is cancelled if the activity is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(other), Dispatchers.getIO(), CoroutineStart.DEFAULT, new SaveProfileCoroutine(mobile, name, email, other));
                    break;
                }
                other.showToast(s2);
                break;
            }
            case 13: {
                SPDPTPActivity other = (SPDPTPActivity) target;
                String digitText = other.etDigit.getText().toString().trim();
                String str6;
                if (digitText.length() == 0) {
                    str6 = "Please enter a digit (0-9)";
                } else {
                    Integer p2 = StringsKt.toIntOrNull(digitText);
                    // For example, "12" or "-1" gives "Please enter a valid digit (0-9)".
                    if (p2 == null || p2.intValue() < 0 || p2.intValue() > 9) {
                        str6 = "Please enter a valid digit (0-9)";
                    } else if (!other.cbSinglePana.isChecked() && !other.cbDoublePana.isChecked() && !other.cbTriplePana.isChecked()) {
                        str6 = "Please select at least one pana type (SP, DP, or TP)";
                    } else {
                        // Used in place of a missing map entry, so a digit with no panas listed
                        // adds nothing.
                        final List empty = Collections.emptyList();
                        final ArrayList<PanaBid> panas = other.panas;
                        int n = 0;
                        // Each selected pana type adds the panas for the digit that are not listed yet
                        if (other.cbSinglePana.isChecked()) {
                            // The type code stored with each bid is 3 for the single list, 4 for
                            // the double list and 5 for the triple list.
                            final List<String> x = SPDPTPActivity.singlePanas.get(p2);
                            final List<String> list1 = (x == null) ? empty : x;
                            for (String s3 : list1) {
                                boolean absent = true;
                                // The duplicate check looks at the whole list, including panas
                                // added earlier by any type, and n counts only newly added panas.
                                for (PanaBid next : panas) {
                                    if (Objects.equals(next.pana, s3)) {
                                        absent = false;
                                        break;
                                    }
                                }
                                if (absent) {
                                    panas.add(new PanaBid(s3, 3));
                                    ++n;
                                }
                            }
                        }
                        if (other.cbDoublePana.isChecked()) {
                            final List<String> x2 = SPDPTPActivity.doublePanas.get(p2);
                            final List<String> list2 = (x2 == null) ? empty : x2;
                            for (String s4 : list2) {
                                boolean absent = true;
                                for (PanaBid next2 : panas) {
                                    if (Objects.equals(next2.pana, s4)) {
                                        absent = false;
                                        break;
                                    }
                                }
                                if (absent) {
                                    panas.add(new PanaBid(s4, 4));
                                    ++n;
                                }
                            }
                        }
                        if (other.cbTriplePana.isChecked()) {
                            final List<String> x3 = SPDPTPActivity.triplePanas.get(p2);
                            final List<String> list4 = (x3 == null) ? empty : x3;
                            for (String s5 : list4) {
                                boolean absent = true;
                                for (PanaBid next3 : panas) {
                                    if (Objects.equals(next3.pana, s5)) {
                                        absent = false;
                                        break;
                                    }
                                }
                                if (absent) {
                                    panas.add(new PanaBid(s5, 5));
                                    ++n;
                                }
                            }
                        }
                        // The list is sorted only when it has two or more entries.
                        if (panas.size() > 1) {
                            Collections.sort(panas, new PanaComparator());
                        }
                        // The adapter, the digit field and the summary are refreshed whether or
                        // not anything was added.
                        other.panaAdapter.notifyDataSetChanged();
                        other.etDigit.getText().clear();
                        other.updateSummary();
                        // For example, n = 0 for digit 5 gives "All panas for digit 5 are already
                        // added".
                        str6 = ((n > 0) ? (n + " panas added for digit " + p2) : ("All panas for digit " + p2 + " are already added"));
                    }
                }
                other.showToast(str6);
                break;
            }
            case 14: {
                SignupActivity other = (SignupActivity) target;
                // The signup screen is finished after opening login, so Back does not return to
                // it.
                other.startActivity(new Intent((Context) other, LoginActivity.class));
                other.finish();
                break;
            }
            case 15: {
                SingleDigitActivity other = (SingleDigitActivity) target;
                final ArrayList<SingleDigitBid> list6 = new ArrayList<>();
                // Reads the ten amount fields in index order; blank, non-numeric, out-of-range,
                // zero and negative amounts become 0, and that digit is skipped.
                for (int i = 0; i < 10; ++i) {
                    final EditText[] etAmounts = other.etAmounts;
                    final Integer p3 = StringsKt.toIntOrNull(etAmounts[i].getText().toString().trim());
                    int intValue;
                    if (p3 != null && p3 > 0) {
                        intValue = p3;
                    }
                    else {
                        intValue = 0;
                    }
                    if (intValue > 0) {
                        // Builds an id such as "d-3-" followed by the current nanoTime, so
                        // repeated bids on the same digit get different ids.
                        final StringBuilder sb = new StringBuilder();
                        sb.append("d-");
                        sb.append(i);
                        sb.append("-");
                        sb.append(System.nanoTime());
                        final String string = sb.toString();
                        final String value = String.valueOf(i);
                        final String session = other.selectedSession;
                        final Locale default1 = Locale.getDefault();
                        // Lowercases the session using the default locale; the original label is
                        // kept alongside it.
                        final String lowerCase = session.toLowerCase(default1);
                        list6.add(new SingleDigitBid(intValue, string, value, session, lowerCase));
                    }
                }
                String s6;
                if (list6.isEmpty()) {
                    s6 = "Enter amount for at least one digit";
                }
                else {
                    // Every bid's session must still be open before submitting
                    boolean b7 = true;
                    // Every bid carries the same selectedSession, so the first bid decides the
                    // result: it either continues or breaks out.
                    for (SingleDigitBid bid : list6) {
                        final String session = bid.sessionLabel;
                        final LocalTime now2 = LocalTime.now();
                        // Both times are parsed again for each bid, and a null parse result skips
                        // that session's time check.
                        final LocalTime parseTime = other.parseTime(other.openTime);
                        final LocalTime parseTime2 = other.parseTime(other.closeTime);
                        // The open session counts as closed from its closing time onward,
                        // including the exact minute; it is marked unavailable, and the selection
                        // moves to Close if that session is still available.
                        if (StringsKt.equals(session, "Open", true) && parseTime != null && (now2.isAfter(parseTime) || now2.equals(parseTime))) {
                            other.showMessage("Open session is closed! Closed at " + other.openTime);
                            other.openSessionAvailable = false;
                            other.refreshButtons();
                            if (other.closeSessionAvailable) {
                                other.selectedSession = "Close";
                                other.refreshButtons();
                            }
                        }
                        else if (!StringsKt.equals(session, "Close", true) || parseTime2 == null
                                || !now2.isAfter(parseTime2) && !now2.equals(parseTime2)) {
                            if (other.openSessionAvailable || other.closeSessionAvailable) {
                                continue;
                            }
                            other.showMessage("Market is now fully closed!");
                            other.finish();
                        }
                        else {
                            // A Close bid at or after the close time marks that session
                            // unavailable and refreshes the buttons.
                            other.showMessage("Close session is closed! Closed at " + other.closeTime);
                            other.closeSessionAvailable = false;
                            other.refreshButtons();
                        }
                        // Any branch that did not continue marks the check as failed and stops the
                        // loop.
                        b7 = false;
                        break;
                    }
                    if (!b7) {
                        s6 = "Session closed. Clear amounts and try again.";
                    }
                    else {
                        final UserSessionStore prefManager = other.prefManager;
                        final String userMobile = prefManager.getUserMobile();
                        String obj9;
                        if (userMobile == null) {
                            obj9 = null;
                        }
                        else {
                            obj9 = userMobile.trim();
                        }
                        if (obj9 != null && obj9.length() != 0) {
                            int total = 0;
                            for (SingleDigitBid bid : list6) {
                                total += bid.amount;
                            }
                            // For example, 10 on digit 2 and 5 on digit 7 give a total of 15.0.
                            final double sum = total;
                            other.btnSubmit.setEnabled(false);
                            other.btnSubmit.setText("Submitting...");
                            // The job gets the trimmed mobile, the total, the bid list and the
                            // screen.
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SingleDigitSubmitJob(obj9, sum, list6, other));
                            break;
                        }
                        s6 = "Missing user mobile, please re-login";
                    }
                }
                // Shows the error chosen above; a successful submission leaves earlier through
                // break.
                other.showMessage(s6);
                break;
            }
            case 16: {
                SingleDigitBulkActivity other = (SingleDigitBulkActivity) target;
                // Same locked guard as the double pana bulk branch, but this screen's items are
                // enabled from openSessionAvailable and closeSessionAvailable.
                if (!other.locked) {
                    PopupMenu popupMenu2 = new PopupMenu((Context) other, view);
                    popupMenu2.getMenu().add(0, 1, 0, "Open");
                    popupMenu2.getMenu().add(0, 2, 0, "Close");
                    popupMenu2.getMenu().findItem(1).setEnabled(other.openSessionAvailable);
                    popupMenu2.getMenu().findItem(2).setEnabled(other.closeSessionAvailable);
                    // Listener mode 2 selects this screen's handling of the Open or Close choice.
                    popupMenu2.setOnMenuItemClickListener(new MenuItemClickListener(other, 2));
                    popupMenu2.show();
                    break;
                } else {
                    return;
                }
            }
            default: {
                // Any id not matched above lands here and is treated as the single pana bulk
                // screen; a target of another type throws on the cast.
                SinglePanaBulkActivity other = (SinglePanaBulkActivity) target;
                if (!other.locked) {
                    PopupMenu popupMenu = new PopupMenu((Context) other, view);
                    MenuItem item = popupMenu.getMenu().add(0, 1, 0, "Open");
                    MenuItem item2 = popupMenu.getMenu().add(0, 2, 0, "Close");
                    item.setEnabled(other.openAvailable);
                    item2.setEnabled(other.closeAvailable);
                    // Listener mode 3 selects this screen's handling; the items use the
                    // openAvailable and closeAvailable flags.
                    popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(other, 3));
                    popupMenu.show();
                    break;
                } else {
                    return;
                }
            }
        }
    }
}
