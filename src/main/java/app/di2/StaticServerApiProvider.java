/*
 * Builds a Retrofit ConfigApi service whose base URL comes from the static_server_url entry of the
 * injected StringLookup. It uses the injected OkHttpClient, an RxJava3 call adapter and a
 * converter built on the injected Gson. Every get() creates a new Retrofit instance, and all four
 * dependencies are fetched before any null check runs.
 */
package app.di2;

import com.google.gson.Gson;

import java.util.Objects;

import javax.inject.Provider;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import app.media2.ConfigApi;
import db.DelayedExecutor;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import prefs.StringLookup;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import kotlin.text.StringsKt;

public final class StaticServerApiProvider implements Provider {
   public final DelayedExecutor module;
   public final Provider<OkHttpClient> clientProvider;
   public final Provider<Gson> gsonProvider;
   public final Provider<StringLookup> appAssetsProvider;

   public StaticServerApiProvider(DelayedExecutor module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider, Provider<StringLookup> appAssetsProvider) {
      this.module = module;
      this.clientProvider = clientProvider;
      this.gsonProvider = gsonProvider;
      this.appAssetsProvider = appAssetsProvider;
   }

   @Override
   public final Object get() {
      DelayedExecutor module = this.module;
      OkHttpClient client = this.clientProvider.get();
      Gson gson = this.gsonProvider.get();
      StringLookup appAssets = this.appAssetsProvider.get();
      Objects.requireNonNull(module);
      Intrinsics.checkNotNullParameter(client, "client");
      Intrinsics.checkNotNullParameter(gson, "gson");
      Intrinsics.checkNotNullParameter(appAssets, "appAssets");
      String staticServerUrl = appAssets.getString("static_server_url");
      // A null lookup result throws here, before any builder work.
      Intrinsics.checkNotNull(staticServerUrl);
      Retrofit.Builder builder = new Retrofit.Builder();
      // For a lookup value U, the base URL is U + "/apps/" + the app name literal with each space
      // removed + "/". The final '/' satisfies Retrofit's trailing-slash rule, and U is used
      // exactly as given.
      builder.baseUrl(staticServerUrl + "/apps/" + StringsKt.replace("Tikker Downloader", " ", "", false) + '/');
      builder.client(client);
      builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
      builder.addConverterFactory(GsonConverterFactory.create(gson));
      Object service = builder.build().create(ConfigApi.class);
      Intrinsics.checkNotNullExpressionValue(service, "Builder()\n            .b\u2026pDataService::class.java)");
      return (ConfigApi) service;
   }
}
