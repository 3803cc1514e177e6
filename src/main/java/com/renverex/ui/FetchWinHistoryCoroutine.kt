/*
 * Loads one mobile number's win/loss history for a date and turns each entry into a
 * WinningActivity.WinRow. Each row gets a normalised status, a numeric date sort key and a joined
 * timestamp, and the rows are filtered by filterMode. It follows the same steps as the bid fetch:
 * request, switch to the main thread, assign winRows, call updateWinList, and finally call
 * onLoadFinished on every path, including exceptions.
 */
package com.renverex.ui

import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchWinHistoryCoroutine(
    private val mobile: String,
    private val date: String,
    private val activity: WinningActivity,
    private val filterMode: Int
) {
    suspend fun fetch() {
        try {
            val response = RetrofitClient.apiService.getWinLossHistory(mapOf("mobile" to mobile, "date" to date))
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        val history = body.data?.history ?: emptyList()
                        activity.winRows = history.map { item ->
                            val apiStatus = (item.status ?: "").lowercase()
                            // Order matters here. A status containing both "win" and "loss" fails
                            // the first test and becomes Lost. Text matching nothing is shown as
                            // it came, or as "—" when blank.
                            val status = when {
                                apiStatus.contains("win") && !apiStatus.contains("loss") -> "Won"
                                apiStatus.contains("loss") || apiStatus.contains("lost") -> "Lost"
                                // Statuses containing "pending" or "place" (so "placed" too) both
                                // become Bid Placed.
                                apiStatus.contains("pending") || apiStatus.contains("place") -> "Bid Placed"
                                else -> item.status?.takeIf { it.isNotBlank() } ?: "—"
                            }
                            // Sort key: the bid date with its dashes removed, read as a number
                            val sortKey = try {
                                // Only a date made of digits and dashes gives a key. Any other
                                // character makes toLongOrNull return null, and a missing date
                                // gives an empty string; both give 0.
                                val dateStr = (item.bidDate ?: "").replace("-", "")
                                dateStr.toLongOrNull() ?: 0L
                            } catch (_: Exception) { 0L }

                            WinningActivity.WinRow(
                                game = item.game ?: "—",
                                betType = item.gameType ?: "",
                                session = item.session ?: "",
                                bidAmt = item.amount ?: "0",
                                winAmt = item.winningAmount ?: "0",
                                status = status,
                                timestamp = listOfNotNull(item.bidDate, item.declareAt)
                                    .joinToString(" • ").ifBlank { "—" },
                                sortKey = sortKey
                            )
                        }.let { list ->
                            // Keep only the rows matching the selected filter
                            when (filterMode) {
                                // Mode 3 keeps rows neither won nor lost, 4 keeps won rows and 5
                                // keeps lost rows. Any other mode, including the bid modes 0–2,
                                // leaves the list unfiltered.
                                3 -> list.filter { !WinningActivity.isWonWin(it) && !WinningActivity.isLostWin(activity, it) }
                                4 -> list.filter { WinningActivity.isWonWin(it) }
                                5 -> list.filter { WinningActivity.isLostWin(activity, it) }
                                else -> list
                            }
                        }
                        // This is called only after winRows holds the filtered list.
                        activity.updateWinList()
                    } else {
                        activity.showError(body?.message ?: "Could not fetch win history")
                    }
                } else {
                    activity.showError("Win history failed: ${response.message()}")
                }
                // The loading state ends whether the history loaded or an error was shown.
                WinningActivity.onLoadFinished(activity)
            }
        } catch (_: Exception) {
            // The exception is swallowed, and only a generic message reaches the user.
            withContext(Dispatchers.Main) {
                activity.showError("Network error while fetching win history")
                WinningActivity.onLoadFinished(activity)
            }
        }
    }
}
