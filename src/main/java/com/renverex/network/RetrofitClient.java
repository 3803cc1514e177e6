package com.renverex.network;

import a.b0_2;

import com.google.gson.Gson;

import config.ApiConfig;

import j6.HttpUrl;
import j6.OkHttpClient;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import k6.b_2;

import m5.Lazy;

import x6.CallAdapter;
import x6.Platform;
import x6.Retrofit;
import x6.e;
import x6.h_2;
import x6.t_2;

import y6.GsonConverterFactory;

/**
 * Holds the single HTTP client, Retrofit instance and ApiService, each behind a Lazy holder.
 */
public final class RetrofitClient {
   public static final RetrofitClient INSTANCE = new RetrofitClient();
   private static final Lazy okHttpClient$delegate;
   private static final Lazy retrofit$delegate;
   private static final Lazy apiService$delegate;

   private RetrofitClient() {
   }

   final OkHttpClient getOkHttpClient() {
      return (OkHttpClient)okHttpClient$delegate.getValue();
   }

   final Retrofit getRetrofit() {
      Object value = retrofit$delegate.getValue();
      return (Retrofit)value;
   }

   public final ApiService getApiService() {
      Object value = apiService$delegate.getValue();
      return (ApiService)value;
   }

   static {
      // Creation order matters: the Retrofit factory reads the client getter, and the service
      // factory reads the Retrofit getter.
      okHttpClient$delegate = b0_2.x(RetrofitClient::createOkHttpClient);
      retrofit$delegate = b0_2.x(RetrofitClient::createRetrofit);
      apiService$delegate = b0_2.x(RetrofitClient::createApiService);
   }

   private static OkHttpClient createOkHttpClient() {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      // Three builder timeouts, all given in seconds
      TimeUnit unit = TimeUnit.SECONDS;
      // All three builder fields use the same computed value in seconds.
      builder.r = b_2.b(unit);
      builder.s = b_2.b(unit);
      builder.t = b_2.b(unit);
      return new OkHttpClient(builder);
   }

   private static Retrofit createRetrofit() {
      Platform platform = Platform.c;
      ArrayList converterFactories = new ArrayList<>();
      ArrayList callAdapterFactories = new ArrayList<>();
      String baseUrl = ApiConfig.Companion.getBaseUrl();
      // A null base URL fails here with a clear message, before any parsing.
      Objects.requireNonNull(baseUrl, "baseUrl == null");
      HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
      urlBuilder.d(null, baseUrl);
      HttpUrl httpUrl = urlBuilder.a();
      List<String> pathSegments = httpUrl.f;
      // The base URL's path must end in a slash, which leaves an empty last segment. Without that
      // slash, relative paths like "login.php" would replace the last segment instead of being
      // appended.
      if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
         throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
      }
      OkHttpClient client = RetrofitClient.INSTANCE.getOkHttpClient();
      Objects.requireNonNull(client, "client == null");
      Gson gson = new Gson();
      converterFactories.add(new GsonConverterFactory(gson));
      Executor executor = platform.a();
      ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
      h_2 defaultFactory = new h_2(executor);
      int java8Types = platform.a ? 1 : 0;
      // Call adapter order: any added factories, then e.a when the platform flag is set, then the
      // default factory built on the platform executor.
      adapterFactories.addAll(java8Types != 0 ? Arrays.asList(new CallAdapter.Factory[]{e.a, defaultFactory}) : Collections.singletonList(defaultFactory));
      // Built-in converters first, then the added ones, then the Java 8 extras
      ArrayList converters = new ArrayList<>(converterFactories.size() + 1 + java8Types);
      converters.add(new x6.a_2());
      converters.addAll(converterFactories);
      converters.addAll(java8Types != 0 ? Collections.singletonList(t_2.a) : Collections.emptyList());
      // Both lists are wrapped unmodifiable so the Retrofit instance's factory order cannot change
      // later.
      return new Retrofit(client, httpUrl, Collections.unmodifiableList(converters), Collections.unmodifiableList(adapterFactories));
   }

   private static ApiService createApiService() {
      Retrofit retrofit = RetrofitClient.INSTANCE.getRetrofit();
      // Validate the service interface, then build its proxy
      if (!ApiService.class.isInterface()) {
         throw new IllegalArgumentException("API declarations must be interfaces.");
      }
      ArrayDeque<Class<?>> deque = new ArrayDeque<>(1);
      deque.add(ApiService.class);
      // Walks ApiService and every super-interface breadth first. Any generic interface in the
      // hierarchy is rejected.
      while (!deque.isEmpty()) {
         Class<?> candidate = deque.removeFirst();
         if (candidate.getTypeParameters().length != 0) {
            StringBuilder builder = new StringBuilder("Type parameters are unsupported on ");
            builder.append(candidate.getName());
            if (candidate != ApiService.class) {
               builder.append(" which is an interface of ");
               builder.append(ApiService.class.getName());
            }
            throw new IllegalArgumentException(builder.toString());
         }
         Collections.addAll(deque, candidate.getInterfaces());
      }
      // When the flag is set, every declared method goes to retrofit.b before the proxy exists.
      // Static methods are always skipped; default methods are skipped only when the platform flag
      // is set.
      if (retrofit.f) {
         Platform platform = Platform.c;
         for (Method method : ApiService.class.getDeclaredMethods()) {
            if (!(platform.a && method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
               retrofit.b(method);
            }
         }
      }
      return (ApiService)Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[]{ApiService.class}, new x6.b0_2(retrofit));
   }
}
