/*
 * Forwards each completed edit of the watched field to the activity's updateSummary; only
 * afterTextChanged acts, and the other two TextWatcher callbacks stay empty.
 */
package app.bidding

import android.text.Editable
import android.text.TextWatcher
import com.renverex.ui.SPDPTPActivity

/** Recomputes the SP/DP/TP summary whenever the points change. */
class PointsTextWatcher(private val activity: SPDPTPActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        activity.updateSummary()
    }
}
