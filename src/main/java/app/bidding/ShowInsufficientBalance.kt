/*
 * Enables the submit button, sets its label to SUBMIT and shows the balance to two decimals, so
 * 1250.5 appears as ₹1250.50.
 */
package app.bidding

import com.renverex.ui.JodiBulkActivity

class ShowInsufficientBalance(
    private val activity: JodiBulkActivity,
    private val balance: Double
) {

    fun show() {

        activity.btnSubmit.isEnabled = true
        activity.btnSubmit.text = "SUBMIT"

        activity.showMessage(
            "Insufficient balance. Available: ₹${"%.2f".format(balance)}"
        )
    }
}
