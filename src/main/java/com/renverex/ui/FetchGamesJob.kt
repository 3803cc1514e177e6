/*
 * Fetches games for the activity's marketType and replaces gamesAdapter's list on the main thread.
 * A failed HTTP response, missing body, false success flag, null data or exception all lead to the
 * same retry: wait 1500 ms, then call scheduleGamesFetch with attempt + 1 while attempt is below
 * maxRetries.
 */
package com.renverex.ui

import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun HomeActivity.fetchGamesFromApi(attempt: Int, maxRetries: Int) {
    try {
        val response = RetrofitClient.apiService.getGames(mapOf("market_type" to marketType))
        // Returning here keeps the non-null assertion below from running on a null body.
        if (!response.isSuccessful || response.body() == null) {
            if (attempt < maxRetries) { delay(1500); withContext(Dispatchers.Main) { scheduleGamesFetch(attempt + 1) } }
            return
        }
        val body = response.body()!!
        if (body.success && body.data != null) {
            withContext(Dispatchers.Main) {
                val adapter = gamesAdapter
                val newGames = body.data!!.games
                // Stop running item animations before replacing the list
                for (animator in adapter.animators) {
                    animator.cancel()
                }
                adapter.animators.clear()
                adapter.hasAnimated = false
                adapter.games.clear()
                adapter.games.addAll(newGames)
                // The whole list was replaced, so a full refresh is used rather than per-item
                // notifications.
                adapter.notifyDataSetChanged()
            }
        } else if (attempt < maxRetries) {
            delay(1500); withContext(Dispatchers.Main) { scheduleGamesFetch(attempt + 1) }
        }
    } catch (e: Exception) {
        if (attempt < maxRetries) { delay(1500); withContext(Dispatchers.Main) { scheduleGamesFetch(attempt + 1) } }
    }
}
