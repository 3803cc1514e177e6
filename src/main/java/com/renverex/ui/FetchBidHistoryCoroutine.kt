/*
 * Loads one mobile number's bid history for a single date, turns each bid into a
 * WinningActivity.BidRow, filters the rows by filterMode, and hands them to the activity. The
 * request is made before switching to the main thread, and every write to the activity happens
 * inside withContext(Dispatchers.Main). One isWin/isLoss pair per bid drives its result text,
 * colour and pill background together, so the three always agree. Success, a server-reported
 * failure, an HTTP failure and a thrown exception all end by calling
 * WinningActivity.onLoadFinished on the main thread.
 */
package com.renverex.ui

import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.renverex.R
import androidx.core.content.ContextCompat

class FetchBidHistoryCoroutine(
    private val mobile: String,
    private val date: String,
    private val activity: WinningActivity,
    private val filterMode: Int
) {
    suspend fun fetch() {
        try {
            // The request body is a plain map with "mobile" and "date" keys.
            val response = RetrofitClient.apiService.getBidHistory(mapOf("mobile" to mobile, "date" to date))
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // An HTTP success with no body or with success false is still an error and
                    // shows the server's message when there is one.
                    if (body != null && body.success) {
                        // A missing data or bids field gives an empty list, so bidRows becomes
                        // empty and the list is still refreshed.
                        val bids = body.data?.bids ?: emptyList()
                        activity.bidRows = bids.map { item ->
                            val status = (item.status ?: "").lowercase()
                            // Commas are stripped before parsing, so "1,250" becomes 1250.0. A
                            // null or unparsable amount counts as 0.0.
                            val amount = item.winningAmount?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                            // A positive winning amount marks a win even when the status text says
                            // lost. Because the win case is checked first in each when below, a
                            // bid with status "lost" and amount 50 shows as Won.
                            val isWin = status.contains("win") || amount > 0.0
                            val isLoss = status.contains("loss") || status.contains("lost") || status.contains("lose")
                            val result = when {
                                isWin -> "Won"
                                isLoss -> "Lost"
                                else -> "Bid Placed"
                            }
                            val resultColor = when {
                                // Win and loss use fixed colour ints. Only the neutral state
                                // resolves a theme colour, which needs the activity as a Context.
                                isWin -> -15293622
                                isLoss -> -2349530
                                else -> { ContextCompat.getColor(activity, R.color.theme_text_body) }
                            }
                            val pillBg = when {
                                isWin -> R.drawable.pill_green
                                isLoss -> R.drawable.pill_red
                                else -> R.drawable.pill_grey
                            }
                            // Panna comes first and digits second, joined by " • ". For example,
                            // an empty openPanna, closePanna "123", openDigit "5" and blank
                            // closeDigit give "Panna: 123 • Digits: 5". If nothing is present, the
                            // text is "Digits: -".
                            val digits = buildString {
                                item.digits?.let { dg ->
                                    val openDigit = dg.openDigit ?: ""
                                    val closeDigit = dg.closeDigit ?: ""
                                    // A blank open panna falls back to the close panna, so at most
                                    // one panna is shown.
                                    val panna = dg.openPanna?.takeIf { it.isNotBlank() } ?: (dg.closePanna ?: "")
                                    if (panna.isNotBlank()) append("Panna: $panna")
                                    if (openDigit.isNotBlank() || closeDigit.isNotBlank()) {
                                        if (isNotEmpty()) append(" • ")
                                        append("Digits: ")
                                        if (openDigit.isNotBlank()) append(openDigit)
                                        if (closeDigit.isNotBlank()) {
                                            if (openDigit.isNotBlank()) append(" / ")
                                            append(closeDigit)
                                        }
                                    }
                                }
                            }.ifBlank { "Digits: -" }

                            // winAmount takes the parsed number, while amount keeps the server's
                            // raw string.
                            WinningActivity.BidRow(
                                game = item.game ?: "Unknown Game",
                                betType = item.gameType ?: "Game",
                                session = item.session ?: "",
                                digits = digits,
                                amount = item.amount ?: "0",
                                winAmount = amount,
                                result = result,
                                resultColor = resultColor,
                                pillBg = pillBg,
                                bidDate = item.date ?: "",
                                bidTime = item.time ?: "",
                                timestampMs = item.timestamp ?: 0L
                            )
                        }.let { list ->
                            // Keep only the rows matching the selected filter
                            when (filterMode) {
                                // Mode 0 keeps rows that the activity's helpers judge neither won
                                // nor lost, 1 keeps won rows and 2 keeps lost rows. Any other mode
                                // keeps every row.
                                0 -> list.filter { !WinningActivity.isWonBid(it) && !WinningActivity.isLostBid(activity, it) }
                                1 -> list.filter { WinningActivity.isWonBid(it) }
                                2 -> list.filter { WinningActivity.isLostBid(activity, it) }
                                else -> list
                            }
                        }
                        // This is called only after bidRows has been replaced, so the refresh sees
                        // the filtered list.
                        activity.updateBidList()
                    } else {
                        activity.showError(body?.message ?: "Could not fetch bid history")
                    }
                } else {
                    activity.showError("Bid history failed: ${response.message()}")
                }
                // This runs after both the success and the error branches, so the loading state
                // always ends.
                WinningActivity.onLoadFinished(activity)
            }
        } catch (_: Exception) {
            // Any exception, from the call or from the mapping, gets the same generic message, and
            // its details are dropped.
            withContext(Dispatchers.Main) {
                activity.showError("Network error while fetching bid history")
                WinningActivity.onLoadFinished(activity)
            }
        }
    }
}
