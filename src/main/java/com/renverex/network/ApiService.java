/*
 * Declares the HTTP calls to a backend of PHP endpoints for a Retrofit client. Each method is a
 * Kotlin suspend function as seen from Java, which is why it has a trailing Continuation parameter
 * and an Object return; Kotlin callers simply await the typed Response. Most calls POST a map body
 * and return a response model, while app_version.php and game-name.php use GET with query
 * parameters. Every result is wrapped in retrofit2.Response, so a non-2xx status comes back as a
 * Response to inspect rather than as an exception, while a transport failure still throws.
 */
package com.renverex.network;

import java.util.Map;

import kotlin.coroutines.Continuation;

import retrofit2.Response;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public abstract interface ApiService {
   /**
    * Only login takes a typed request object. Every other POST call takes a loose map, so nothing
    * checks its field names at compile time.
    */
   @POST("login.php")
   public abstract Object login(@Body LoginRequest request, Continuation<? super Response<LoginResponse>> $completion);

   /**
    * Returns the same LoginResponse model as login.
    */
   @POST("register.php")
   public abstract Object register(@Body Map<String, Object> body, Continuation<? super Response<LoginResponse>> $completion);

   @POST("check_mobile.php")
   public abstract Object checkMobile(@Body Map<String, Object> body, Continuation<? super Response<CheckMobileResponse>> $completion);

   /**
    * Retrofit appends both values to the URL as the version_code and version_name query
    * parameters. A null versionName is left out of the URL.
    */
   @GET("app_version.php")
   public abstract Object checkAppVersion(@Query("version_code") int versionCode, @Query("version_name") String versionName, Continuation<? super Response<AppVersionResponse>> $completion);

   @POST("get_settings.php")
   public abstract Object getSettings(@Body Map<String, String> body, Continuation<? super Response<SettingsResponse>> $completion);

   /**
    * Sends the segment as query parameter s and reuses the GamesResponse model of getGames.
    */
   @GET("game-name.php")
   public abstract Object getGameNameBySegment(@Query("s") int segment, Continuation<? super Response<GamesResponse>> $completion);

   /**
    * getProfile and updateProfile post to the same profile.php, so the server can tell a read from
    * an update only by what the body map holds.
    */
   @POST("profile.php")
   public abstract Object getProfile(@Body Map<String, Object> body, Continuation<? super Response<ProfileResponse>> $completion);

   @POST("profile.php")
   public abstract Object updateProfile(@Body Map<String, Object> body, Continuation<? super Response<ProfileResponse>> $completion);

   @POST("wallet_balance.php")
   public abstract Object getWalletBalance(@Body Map<String, String> body, Continuation<? super Response<WalletResponse>> $completion);

   @POST("wallet_history.php")
   public abstract Object getWalletHistory(@Body Map<String, Object> body, Continuation<? super Response<WalletHistoryResponse>> $completion);

   @POST("get_results.php")
   public abstract Object getResults(@Body Map<String, String> body, Continuation<? super Response<ResultsResponse>> $completion);

   @POST("get_contact.php")
   public abstract Object getContact(@Body Map<String, String> body, Continuation<? super Response<ContactResponse>> $completion);

   @POST("get_games.php")
   public abstract Object getGames(@Body Map<String, String> body, Continuation<? super Response<GamesResponse>> $completion);

   @POST("get_notifications.php")
   public abstract Object getNotifications(@Body Map<String, String> body, Continuation<? super Response<NotificationsResponse>> $completion);

   @POST("game_rates.php")
   public abstract Object getGameRates(@Body Map<String, Object> body, Continuation<? super Response<GameRatesResponse>> $completion);

   @POST("create_deposit.php")
   public abstract Object createDeposit(@Body Map<String, Object> body, Continuation<? super Response<BasicResponse>> $completion);

   @POST("finalize_upi_deposit.php")
   public abstract Object finalizeUpiDeposit(@Body Map<String, Object> body, Continuation<? super Response<BasicResponse>> $completion);

   @POST("deposit_request.php")
   public abstract Object submitDeposit(@Body Map<String, Object> body, Continuation<? super Response<BasicResponse>> $completion);

   @POST("win_loss_history.php")
   public abstract Object getWinLossHistory(@Body Map<String, Object> body, Continuation<? super Response<WinLossResponse>> $completion);

   @POST("withdraw_request.php")
   public abstract Object submitWithdraw(@Body Map<String, Object> body, Continuation<? super Response<BasicResponse>> $completion);

   @POST("withdraw_status.php")
   public abstract Object getWithdrawStatus(@Body Map<String, String> body, Continuation<? super Response<WithdrawStatusResponse>> $completion);

   /**
    * Reuses WalletHistoryResponse, the same model as getWalletHistory.
    */
   @POST("withdrawal_history.php")
   public abstract Object getWithdrawalHistory(@Body Map<String, Object> body, Continuation<? super Response<WalletHistoryResponse>> $completion);

   @POST("bid_history.php")
   public abstract Object getBidHistory(@Body Map<String, Object> body, Continuation<? super Response<BidHistoryResponse>> $completion);

   @POST("change_password.php")
   public abstract Object changePassword(@Body Map<String, String> body, Continuation<? super Response<BasicResponse>> $completion);

   /**
    * As with profile.php, fetching and saving bank details share one endpoint and one response
    * model, and the body contents decide which one happens.
    */
   @POST("bank_details.php")
   public abstract Object getBankDetails(@Body Map<String, Object> body, Continuation<? super Response<BankDetailsResponse>> $completion);

   @POST("bank_details.php")
   public abstract Object saveBankDetails(@Body Map<String, Object> body, Continuation<? super Response<BankDetailsResponse>> $completion);

   @POST("get_used_digits.php")
   public abstract Object getUsedDigits(@Body Map<String, String> body, Continuation<? super Response<UsedDigitsResponse>> $completion);

   /**
    * placeBid and placeBidBatch are typed as Response<Object>, so the body is whatever generic
    * structure the converter produces, and callers must pick fields out themselves.
    */
   @POST("place_bid.php")
   public abstract Object placeBid(@Body Map<String, Object> body, Continuation<? super Response<Object>> $completion);

   @POST("place_bid_batch.php")
   public abstract Object placeBidBatch(@Body Map<String, Object> body, Continuation<? super Response<Object>> $completion);
}
