package app.bidding

import android.view.View
import com.google.android.material.card.MaterialCardView
import com.renverex.R
import com.renverex.ui.AddFundsActivity

/**
 * UPI app card on Add Funds: remembers the chosen app ("phonepe", "paytm" or "gpay") for the
 * pay intent and outlines its card, clearing the outline of the others.
 */
class PaymentCardClickListener(
    private val activity: AddFundsActivity,
    private val appKey: String,
    private val cards: List<Pair<MaterialCardView, String>>,
    private val card: MaterialCardView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.selectedUpiApp = appKey
        val stroke = (2 * activity.resources.displayMetrics.density).toInt()
        cards.forEach { (other, _) -> other.strokeWidth = 0 }
        card.strokeColor = activity.getColor(R.color.primary)
        card.strokeWidth = stroke
    }
}
