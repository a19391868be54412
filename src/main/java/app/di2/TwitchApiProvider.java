/*
 * Builds either a Retrofit TwitchVideoApi service, through the DelayedExecutor constructor, or a
 * MediaUrlResolver, through the three-Provider constructor. The service is set up like
 * InstagramApiProvider's: the injected OkHttpClient, an RxJava3 call adapter, a Gson converter on
 * the injected Gson and a base URL overridable through api.base.url. Every get() builds a new
 * Retrofit instance or a new MediaUrlResolver.
 */
package app.di2;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Objects;

import javax.inject.Provider;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import app.download.provider.DataUtils;
import app.media.extract.MediaUrlResolver;
import app.media2.TwitchVideoApi;
import app.executor.PostExecutionThread;
import db.DelayedExecutor;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class TwitchApiProvider implements Provider {
   // Selects which binding get() builds.
   public final int caseIndex;
   public final Provider clientProvider;
   public final Provider gsonProvider;
   public final Object module;

   public TwitchApiProvider(DelayedExecutor module, Provider clientProvider, Provider gsonProvider) {
      this.caseIndex = 0;
      this.module = module;
      this.clientProvider = clientProvider;
      this.gsonProvider = gsonProvider;
   }

   /**
    * The providers are stored under case-0 names: the Context provider in clientProvider, the
    * PostExecutionThread provider in gsonProvider and the DataUtils provider in module.
    */
   public TwitchApiProvider(Provider contextProvider, Provider threadExecutorProvider, Provider dataUtilsProvider) {
      this.caseIndex = 1;
      this.clientProvider = contextProvider;
      this.gsonProvider = threadExecutorProvider;
      this.module = dataUtilsProvider;
   }

   @Override
   public final Object get() {
      Object result;
      switch (this.caseIndex) {
         case 0:
            DelayedExecutor module = (DelayedExecutor)this.module;
            OkHttpClient client = (OkHttpClient)this.clientProvider.get();
            Gson gson = (Gson)this.gsonProvider.get();
            // The client and Gson are fetched before the module check, so a null module throws
            // only after both providers have run.
            Objects.requireNonNull(module);
            Intrinsics.checkNotNullParameter(client, "client");
            Intrinsics.checkNotNullParameter(gson, "gson");
            Retrofit.Builder builder = new Retrofit.Builder();
            // The trailing '/' is required by Retrofit. This host differs from the one used by
            // TwitchOAuthApiProvider. The system property api.base.url points it at a local server.
            builder.baseUrl(System.getProperty("api.base.url", "https://api.twitch.tv/"));
            builder.client(client);
            // create() gives synchronous calls that run on the subscriber's scheduler unless the
            // caller adds subscribeOn.
            builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            Object service = builder.build().create(TwitchVideoApi.class);
            Intrinsics.checkNotNullExpressionValue(service, "Builder()\n            .b\u2026witchService::class.java)");
            result = (TwitchVideoApi)service;
            break;
         default:
            Context context = (Context)this.clientProvider.get();
            PostExecutionThread executor = (PostExecutionThread)this.gsonProvider.get();
            // In this case module holds a Provider, not a DelayedExecutor. It is called last,
            // after the Context and executor providers.
            DataUtils dataUtils = (DataUtils)((Provider)this.module).get();
            result = new MediaUrlResolver(context, executor, dataUtils);
      }

      return result;
   }
}
