/*
 * Builds an OkHttpClient from a Context and SharedPreferences. Cookies go through a
 * PreferencesCookieJar made on those preferences, responses are cached on disk under the app's
 * cache directory, and read and connect timeouts are set. Each get() builds a new client and a new
 * Cache object.
 */
package app.di2;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import db.DelayedExecutor;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class HttpClientProvider implements Provider {
   public final DelayedExecutor module;
   public final Provider<Context> contextProvider;
   public final Provider<SharedPreferences> preferencesProvider;

   public HttpClientProvider(DelayedExecutor module, Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider) {
      this.module = module;
      this.contextProvider = contextProvider;
      this.preferencesProvider = preferencesProvider;
   }

   @Override
   public final Object get() {
      DelayedExecutor module = this.module;
      Context context = this.contextProvider.get();
      SharedPreferences preferences = this.preferencesProvider.get();
      Objects.requireNonNull(module);
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(preferences, "preferences");
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      // The jar receives the preferences instance that the preferences provider returned for this
      // call.
      builder.cookieJar(new PreferencesCookieJar(preferences));
      // The Cache is rooted directly at context.getCacheDir(), not at a subdirectory of it.
      File cacheDir = context.getCacheDir();
      Intrinsics.checkNotNullExpressionValue(cacheDir, "context.cacheDir");
      // 10 MiB response cache in the app's cache directory.
      builder.cache(new Cache(cacheDir, 10485760L));
      TimeUnit unit = TimeUnit.SECONDS;
      Intrinsics.checkNotNullParameter(unit, "unit");
      // A 30 s read timeout and a 5 s connect timeout.
      builder.readTimeout(30L, unit);
      // The write timeout is not set, so it keeps OkHttp's default.
      builder.connectTimeout(5L, unit);
      return builder.build();
   }
}
