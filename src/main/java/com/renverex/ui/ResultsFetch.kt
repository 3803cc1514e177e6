/*
 * Asks the API for up to 200 results and, on success, rebuilds the activity's gameResults map on
 * the main thread and refreshes gamesAdapter. Each result is keyed by its normalized game name, so
 * a later result with the same key replaces an earlier one. Failures and exceptions retry through
 * activity.fetchResults(attempt + 1) after 1.5 seconds while attempt is below maxAttempts.
 */
package com.renverex.ui

import app.bidding.MarketTimeUtils
import com.renverex.network.ResultsResponse
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ResultsFetch(
        private val activity: HomeActivity,
        private val attempt: Int,
        private val maxAttempts: Int
) {
    suspend fun run() {
        try {
            val params = mapOf("limit" to "200")
            val response = RetrofitClient.apiService.getResults(params)
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                withContext(Dispatchers.Main) { applyResults(body) }
            } else if (attempt < maxAttempts) {
                delay(1500L)
                withContext(Dispatchers.Main) { activity.fetchResults(attempt + 1) }
            }
        } catch (e: Exception) {
            if (attempt < maxAttempts) {
                delay(1500L)
                withContext(Dispatchers.Main) { activity.fetchResults(attempt + 1) }
            }
        }
    }

    private fun applyResults(body: ResultsResponse) {
        // Clearing first drops results missing from this reply; a null data or results list leaves
        // the map empty.
        activity.gameResults.clear()
        body.data?.results?.forEach { r ->
            val normalized = MarketTimeUtils.normalize(r.gameName)
            // Results whose name normalizes to empty are skipped rather than stored under an empty
            // key.
            if (normalized.isNotEmpty()) {
                activity.gameResults[normalized] = r
            }
        }
        // Hand the results to the adapter, which shares the activity's map
        val results = LinkedHashMap(activity.gameResults)
        // The same map object is refilled rather than replaced, keeping the copied insertion
        // order.
        activity.gameResults.clear()
        activity.gameResults.putAll(results)
        activity.gamesAdapter.notifyDataSetChanged()
    }
}
