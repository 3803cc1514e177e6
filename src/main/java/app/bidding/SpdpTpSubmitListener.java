/*
 * Handles the session picker and the bid submit button on the SP DP TP screen, reading and writing
 * SPDPTPActivity fields directly. Submit checks run in a fixed order: panas fetched, points valid,
 * session still open by the clock, market not fully closed, user mobile present. The first failure
 * shows a toast and stops. When every check passes, the button is disabled and
 * SubmitSpdpTpCoroutine runs on the IO dispatcher with the mobile, total, activity and points per
 * pana.
 */
package app.bidding;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renverex.ui.SPDPTPActivity;

import app.prefs.UserSessionStore;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class SpdpTpSubmitListener implements View.OnClickListener {

    // 0 opens the session picker, anything else submits the bid
    public final int action;

    public final SPDPTPActivity activity;

    public SpdpTpSubmitListener(SPDPTPActivity spdpTpActivity, int action) {
        this.action = action;
        this.activity = spdpTpActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String mobile;
        int action = this.action;
        SPDPTPActivity spdpTpActivity = this.activity;
        switch (action) {
            case 0: {
                // When forceOpenSessionOnly is set the tap does nothing, so the session stays
                // fixed.
                if (!spdpTpActivity.forceOpenSessionOnly) {
                    PopupMenu popupMenu = new PopupMenu(spdpTpActivity, view);
                    // Item ids 1 and 2 identify Open and Close. Each item is greyed out when its
                    // session flag is false. MenuItemClickListener with action 1 handles the
                    // choice.
                    MenuItem openItem = popupMenu.getMenu().add(0, 1, 0, "Open");
                    MenuItem closeItem = popupMenu.getMenu().add(0, 2, 0, "Close");
                    openItem.setEnabled(spdpTpActivity.openSessionAvailable);
                    closeItem.setEnabled(spdpTpActivity.closeSessionAvailable);
                    popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(spdpTpActivity, 1));
                    popupMenu.show();
                    break;
                }
                break;
            }
            default: {
                ArrayList panas = spdpTpActivity.panas;
                if (!panas.isEmpty()) {
                    EditText editText = spdpTpActivity.etPoints;
                    // Trimming lets " 10 " count as 10. toIntOrNull rejects text such as "12a" or
                    // digits beyond int range, so the later parseInt calls cannot throw.
                    String pointsText = editText.getText().toString().trim();
                    // Points must be non-empty and parse to a value above zero, so "0" is
                    // refused here.
                    if (pointsText.length() != 0 && StringsKt.toIntOrNull(pointsText) != null && Integer.parseInt(pointsText) > 0) {
                        String session = spdpTpActivity.sessionState;
                        LocalTime now = LocalTime.now();
                        // parseTime can give null. A null end time skips that session's clock
                        // check, and the submit path continues.
                        LocalTime openEndTime = spdpTpActivity.parseTime(spdpTpActivity.openTime);
                        LocalTime closeEndTime = spdpTpActivity.parseTime(spdpTpActivity.closeTime);
                        boolean isOpenSession = StringsKt.equals(session, "Open", true);
                        boolean canSubmit = false;
                        boolean hasMobile = true;
                        // At or after the open end time, for example closing at 11:00 and now
                        // 11:05, the open session is marked unavailable. If the close session is
                        // still available, the session switches to Close. No bid is sent, so the
                        // user must tap submit again.
                        if (isOpenSession && openEndTime != null && (now.isAfter(openEndTime) || Objects.equals(now, openEndTime))) {
                            spdpTpActivity.showToast("Open session is closed! Closed at " + spdpTpActivity.openTime);
                            spdpTpActivity.openSessionAvailable = false;
                            spdpTpActivity.updateSessionPill();
                            if (spdpTpActivity.closeSessionAvailable) {
                                spdpTpActivity.sessionState = "Close";
                                spdpTpActivity.updateSessionPill();
                            }
                        } else if (!StringsKt.equals(session, "Close", true) || closeEndTime == null || (!now.isAfter(closeEndTime) && !Objects.equals(now, closeEndTime))) {
                            // Reached when the session has not passed its end time, is neither
                            // Open nor Close, or has an unparsed time. If both session flags are
                            // already false, the screen closes instead of submitting.
                            if (!spdpTpActivity.openSessionAvailable && !spdpTpActivity.closeSessionAvailable) {
                                spdpTpActivity.showToast("Market is now fully closed!");
                                spdpTpActivity.finish();
                            } else {
                                canSubmit = true;
                            }
                        } else {
                            // Reached only for the Close session at or after its end time. The
                            // flag is cleared but the screen stays open.
                            spdpTpActivity.showToast("Close session is closed! Closed at " + spdpTpActivity.closeTime);
                            spdpTpActivity.closeSessionAvailable = false;
                            spdpTpActivity.updateSessionPill();
                        }
                        if (canSubmit) {
                            UserSessionStore userSessionStore = spdpTpActivity.prefManager;
                            String userMobile = userSessionStore.getUserMobile();
                            // A null or blank stored mobile sets hasMobile to false and leads to
                            // the re-login toast.
                            String trimmedMobile = userMobile != null ? StringsKt.trim(userMobile).toString() : null;
                            if (trimmedMobile == null || trimmedMobile.length() == 0) {
                                hasMobile = false;
                            }
                            if (hasMobile) {
                                mobile = trimmedMobile;
                                int points = Integer.parseInt(pointsText);
                                // The total is the points multiplied by the number of panas; for
                                // example, 3 panas at 10 points give 30.
                                int total = panas.size() * points;
                                View submitView = spdpTpActivity.btnSubmit;
                                // The button is disabled and relabelled before the launch, so
                                // further taps cannot start a second submission while it stays
                                // disabled.
                                submitView.setEnabled(false);
                                TextView submitText = spdpTpActivity.btnSubmit;
                                submitText.setText("Submitting...");
                                // A new CoroutineScope on Dispatchers.IO runs the submission off
                                // the main thread. Any view updates it makes must switch back to
                                // the main thread.
                                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitSpdpTpCoroutine(mobile, total, spdpTpActivity, points));
                                break;
                            } else {
                                spdpTpActivity.showToast("Missing user mobile, please re-login");
                                break;
                            }
                        } else {
                            // A failed clock check has already shown its toast, so the click ends
                            // here.
                            return;
                        }
                    } else {
                        spdpTpActivity.showToast("Please enter valid points");
                        break;
                    }
                } else {
                    spdpTpActivity.showToast("Please fetch panas first");
                    break;
                }
            }
        }
    }
}
