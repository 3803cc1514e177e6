package app.bidding

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText

/**
 * Quick-amount chip on Add Funds: puts the amount into the amount field and marks this chip as
 * the chosen one, putting the others back to their plain look.
 */
class ChipClickListener(
    private val input: EditText,
    private val amountText: String,
    private val chipButtons: List<Button>,
    private val chip: Button,
    private val textColor: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        input.setText(amountText)
        input.setSelection(amountText.length)
        chipButtons.forEach {
            it.isSelected = false
            it.setTextColor(textColor)
        }
        chip.isSelected = true
        chip.setTextColor(Color.WHITE)
    }
}
