/*
 * Enables the submit button, sets its label to SUBMIT and reports a bid outcome; a null error
 * means full success and closes the activity.
 */
package app.bidding

import com.renverex.ui.JodiBulkActivity

class ShowBidResult(
    private val activity: JodiBulkActivity,
    private val errorHolder: String?,
    private val successCount: Int
) {

    fun show() {

        activity.btnSubmit.isEnabled = true
        activity.btnSubmit.text = "SUBMIT"

        if (errorHolder == null) {

            activity.showMessage(
                "$successCount bids placed successfully!"
            )

            activity.finish()

        } else {

            // With an error, a nonzero count such as 2 gives a partial message that names both the
            // count and the error.
            if (successCount > 0) {
                activity.showMessage(
                    "$successCount bids placed. Error: $errorHolder"
                )
            } else {
                activity.showMessage(errorHolder)
            }

        }

    }

}
