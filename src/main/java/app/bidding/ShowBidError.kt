/*
 * Enables the submit button, sets its label to SUBMIT and shows the exception's message prefixed
 * with "Error:".
 */
package app.bidding

import com.renverex.ui.JodiBulkActivity

class ShowBidError(
    private val activity: JodiBulkActivity,
    private val e: Exception
) {

    fun show() {

        activity.btnSubmit.isEnabled = true
        activity.btnSubmit.text = "SUBMIT"

        activity.showMessage("Error: ${e.message}")
    }
}
