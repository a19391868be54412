/*
 * Builds a Retrofit TwitchAuthApi service on the injected OkHttpClient, with an RxJava3 call
 * adapter and a converter on the injected Gson. Each get() creates a new Retrofit instance. The
 * api.base.url property used by the Instagram and Twitch video services also replaces this host,
 * so one setting moves all three.
 */
package app.di2;

import com.google.gson.Gson;

import java.util.Objects;

import javax.inject.Provider;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import app.media2.TwitchAuthApi;
import db.DelayedExecutor;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class TwitchOAuthApiProvider implements Provider {
   public final DelayedExecutor module;
   public final Provider<OkHttpClient> clientProvider;
   public final Provider<Gson> gsonProvider;

   public TwitchOAuthApiProvider(DelayedExecutor module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
      this.module = module;
      this.clientProvider = clientProvider;
      this.gsonProvider = gsonProvider;
   }

   @Override
   public final Object get() {
      DelayedExecutor module = this.module;
      // Both providers run before the module check, so a null module throws only after the client
      // and Gson are obtained.
      OkHttpClient client = this.clientProvider.get();
      Gson gson = this.gsonProvider.get();
      Objects.requireNonNull(module);
      Intrinsics.checkNotNullParameter(client, "client");
      Intrinsics.checkNotNullParameter(gson, "gson");
      Retrofit.Builder builder = new Retrofit.Builder();
      // The trailing '/' is required by Retrofit, and the service's relative paths resolve against
      // this host. The system property api.base.url points it at a local server.
      builder.baseUrl(System.getProperty("api.base.url", "https://id.twitch.tv/"));
      builder.client(client);
      builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
      builder.addConverterFactory(GsonConverterFactory.create(gson));
      // create() returns a proxy whose method calls are routed through this Retrofit's call
      // adapter and converter.
      Object service = builder.build().create(TwitchAuthApi.class);
      Intrinsics.checkNotNullExpressionValue(service, "Builder()\n            .b\u2026OAuthService::class.java)");
      return (TwitchAuthApi) service;
   }
}
