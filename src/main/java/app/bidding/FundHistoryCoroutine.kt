/*
 * Fetches wallet history for a mobile number and date, then switches to the main thread to turn
 * each returned item into a PassbookRow with a title, an unsigned amount, a credit flag and before
 * and after balances. The first item's after-balance is the passed-in balance, and each later
 * item's after-balance is the before-balance of the item ahead of it. The rows are stored in
 * `rows`, copied into `rowBuffer`, and shown through a new PassbookAdapter. A failed HTTP response
 * changes nothing, and an empty list shows the empty state.
 */
package app.bidding

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.renverex.network.RetrofitClient
import com.renverex.ui.PassbookActivity
import com.renverex.ui.PassbookActivity.PassbookRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches wallet history and shows it with a running balance per row
suspend fun PassbookActivity.fundHistoryCoroutine(
    mobile: String,
    date: String,
    passbookBalance: Double
) {
    // Any exception, whether from the request or from building rows, is caught and ignored, so a
    // failure leaves the screen as it was.
    try {
        val response = RetrofitClient.apiService.getWalletHistory(
            mapOf("mobile" to mobile, "date" to date)
        )
        // View changes must run on the main thread, while the request above runs in the caller's
        // context.
        withContext(Dispatchers.Main) {
            // A non-success response returns without touching the views or the rows.
            if (!response.isSuccessful) return@withContext
            // A null body, data or item list is treated the same as an empty list.
            val items = response.body()?.data?.items ?: emptyList()
            if (items.isEmpty()) {
                showEmptyState()
                emptyStateContainer.visibility = View.VISIBLE
                rvTransactions.visibility = View.GONE
                return@withContext
            }
            // Each row's balance is derived backwards from the given balance
            var balanceAfter = passbookBalance
            val parsed = items.map { t ->
                val statusLower = t.status.orEmpty().lowercase()
                val isSuccess = statusLower == "success"
                // Commas are stripped before parsing, so "1,250.50" gives 1250.5. A null or
                // unparseable amount becomes 0.0, and the sign is dropped because direction comes
                // from isCredit.
                val amtAbs = t.amount?.replace(",", "")?.toDoubleOrNull()?.let { Math.abs(it) } ?: 0.0
                // Type is checked before mode, so type "paid" with mode "deposit" counts as a
                // debit. Anything unmatched also counts as a debit.
                val isCredit = when {
                    t.type.orEmpty().lowercase() == "received" -> true
                    t.type.orEmpty().lowercase() == "paid" -> false
                    t.mode.orEmpty().lowercase() == "deposit" -> true
                    t.mode.orEmpty().lowercase() == "winning" -> true
                    t.mode.orEmpty().lowercase() == "withdraw" -> false
                    else -> false
                }
                // Only successful rows move the balance. For a pending or failed row this is 0, so
                // its before and after balances are equal.
                val txAmount = if (isSuccess) (if (isCredit) amtAbs else -amtAbs) else 0.0
                // Example: 500 after a successful credit of 100 gives 400 before it, and that 400 is
                // the balance after the next, older row.
                val balanceBefore = balanceAfter - txAmount
                val modeDisp = t.mode?.takeIf { it.isNotBlank() }
                val statusDisp = t.status?.takeIf { it.isNotBlank() }
                // Example: mode "Deposit" with status "Success" gives "Deposit • Success".
                val typeText = when {
                    modeDisp != null && statusDisp != null -> "$modeDisp • $statusDisp"
                    modeDisp != null -> modeDisp
                    statusDisp != null -> statusDisp
                    else -> ""
                }
                val remarkStr = t.remark ?: ""

                // Branch order matters here. A debit whose remark starts with "Bid Placed" or
                // contains "Game " is titled as a bid even when its mode is admin or withdraw.
                val title: String = when {
                    
                    (remarkStr.startsWith("Bid Placed", ignoreCase = true) ||
                     remarkStr.contains("Game ", ignoreCase = true)) && !isCredit -> {
                        val game = PassbookActivity.parseGameName(remarkStr)
                        if (game != null) "Bid Placed - $game" else "Bid Placed"
                    }

                    t.mode.orEmpty().lowercase() == "winning" -> {
                        val game = PassbookActivity.parseGameName(remarkStr)
                        if (game != null) "Won - $game" else "Game Winning"
                    }

                    
                    t.mode.orEmpty().lowercase() == "deposit" -> "Wallet Recharge"

                    
                    t.mode.orEmpty().lowercase() == "withdraw" -> "Withdrawal"

                    
                    t.mode.orEmpty().lowercase() == "bid" -> {
                        val game = PassbookActivity.parseGameName(remarkStr)
                        if (game != null) "Bid Placed - $game" else "Bid Placed"
                    }

                    t.mode.orEmpty().lowercase() == "admin" && isCredit -> "Credit by Admin"
                    t.mode.orEmpty().lowercase() == "admin" && !isCredit -> "Debit by Admin"

                    isCredit -> "Credit"
                    else -> "Debit"
                }
                val row = PassbookRow(
                    title = title,
                    amount = amtAbs,
                    isCredit = isCredit,
                    type = typeText,
                    date = t.date.orEmpty(),
                    time = t.time.orEmpty(),
                    prevBalance = balanceBefore,
                    currBalance = balanceAfter,
                    status = statusLower
                )
                // This row's before-balance becomes the after-balance of the next row.
                balanceAfter = balanceBefore
                row
            }
            rows = parsed
            // The buffer is refilled in place, and the new adapter is built over this buffer.
            rowBuffer.clear()
            rowBuffer.addAll(rows)
            emptyStateContainer.visibility = View.GONE
            rvTransactions.visibility = View.VISIBLE
            // Every load sets a fresh layout manager and adapter instead of updating the existing
            // ones.
            rvTransactions.layoutManager = LinearLayoutManager(this@fundHistoryCoroutine)
            adapter = PassbookAdapter(rowBuffer)
            rvTransactions.adapter = adapter
        }
    } catch (_: Exception) {
    }
}
