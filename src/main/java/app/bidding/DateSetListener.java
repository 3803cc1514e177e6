/*
 * Routes a date picked in a DatePickerDialog to one of two screens, chosen by kind: the picked
 * year, month and day are written into that screen's date field, and then its reload method runs.
 */
package app.bidding;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.renverex.ui.BasePageActivity;
import com.renverex.ui.PassbookActivity;
import com.renverex.ui.WinningActivity;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final BasePageActivity target;
    // 0: passbook screen, otherwise winning screen
    public final int kind;

    public DateSetListener(BasePageActivity basePageActivity, int kind) {
        this.kind = kind;
        this.target = basePageActivity;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener

    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The target is cast according to kind, so kind 0 requires a PassbookActivity and any
        // other value a WinningActivity; a mismatch throws ClassCastException here.
        switch (kind) {
            case 0: {
                PassbookActivity activity = (PassbookActivity) this.target;
                // The date is stored before the reload call, so onDateChanged and loadResults read
                // the new value.
                activity.selectedDate.set(year, month, dayOfMonth);
                activity.onDateChanged();
                return;
            }
            default: {
                WinningActivity activity = (WinningActivity) this.target;
                activity.resultDate.set(year, month, dayOfMonth);
                activity.loadResults();
                return;
            }
        }
    }
}
