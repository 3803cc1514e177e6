package com.renverex.network

import config.ApiConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the single HTTP client, Retrofit instance and ApiService, each behind a Lazy holder.
 */
object RetrofitClient {
   // Creation order matters: the Retrofit factory reads the client getter, and the service
   // factory reads the Retrofit getter.
   val okHttpClient: OkHttpClient by lazy { createOkHttpClient() }
   val retrofit: Retrofit by lazy { createRetrofit() }
   val apiService: ApiService by lazy { createApiService() }

   private fun createOkHttpClient(): OkHttpClient {
      // Three builder timeouts, all given in seconds
      return OkHttpClient.Builder()
         .connectTimeout(30, TimeUnit.SECONDS)
         .readTimeout(30, TimeUnit.SECONDS)
         .writeTimeout(30, TimeUnit.SECONDS)
         .build()
   }

   private fun createRetrofit(): Retrofit {
      // A null base URL fails here with a clear message, before any parsing.
      // The base URL's path must end in a slash, which leaves an empty last segment. Without that
      // slash, relative paths like "login.php" would replace the last segment instead of being
      // appended.
      return Retrofit.Builder()
         .baseUrl(ApiConfig.getBaseUrl())
         .client(okHttpClient)
         .addConverterFactory(GsonConverterFactory.create())
         .build()
   }

   // Validate the service interface, then build its proxy
   private fun createApiService(): ApiService = retrofit.create(ApiService::class.java)
}
