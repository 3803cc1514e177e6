/*
 * Sends the mobile, the game name and a list of bid maps as one body through placeBidBatch,
 * returning the raw response.
 */
package com.renverex.network

import retrofit2.Response

object BidBatchApi {
   suspend fun post(mobile: String, gameName: String, bids: List<Map<String, Any>>): Response<Any> {
      val apiService = RetrofitClient.apiService
      val body: Map<String, Any> = mapOf("mobile" to mobile, "game_name" to gameName, "bids" to bids)
      return apiService.placeBidBatch(body)
   }
}
