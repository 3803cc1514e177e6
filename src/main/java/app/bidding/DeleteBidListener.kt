package app.bidding

import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.renverex.ui.AddFundsActivity
import com.renverex.ui.JodiActivity
import kotlinx.coroutines.launch

/**
 * Click listener of two screens; kind 0 submits the Add Funds amount, kind 3 deletes a
 * Jodi bid row through its adapter's callback.
 */
class DeleteBidListener(private val first: Any, private val kind: Int, private val second: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val input = first as EditText
                val activity = second as AddFundsActivity
                val amountText = input.text.toString().trim()
                val amount = amountText.toIntOrNull()
                if (amount == null || amount <= 0) {
                    activity.showToast("Please enter a valid amount")
                    return
                }
                // depositUpiCoroutine needs the UPI app chosen on the cards first.
                if (activity.selectedUpiApp == null) {
                    activity.showToast("Please select a UPI app")
                    return
                }
                activity.lifecycleScope.launch { activity.depositUpiCoroutine(amount, amountText) }
            }
            3 -> {
                val adapter = first as JodiActivity.BidsAdapter
                adapter.onDelete.invoke((second as Bid).id)
            }
        }
    }
}
