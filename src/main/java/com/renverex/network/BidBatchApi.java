package com.renverex.network;

import java.util.List;
import java.util.Map;

import m5.Pair;

import n5.q_2;

import p5.Continuation;

import x6.Response;

public final class BidBatchApi {
   public static final BidBatchApi INSTANCE = new BidBatchApi();

   /**
    * Sends the whole bid list in one request. The body has exactly three keys: mobile, game_name
    * and bids. The bids list goes into the JSON as given.
    */
   public final Object post(String mobile, String gameName, List<? extends Map<String, ? extends Object>> bids, Continuation<? super Response<Object>> $completion) {
      ApiService apiService = RetrofitClient.INSTANCE.getApiService();
      Map body = q_2.c0(new Pair<>("mobile", mobile), new Pair<>("game_name", gameName), new Pair<>("bids", bids));
      return apiService.placeBidBatch(body, $completion);
   }

   private BidBatchApi() {
   }
}
