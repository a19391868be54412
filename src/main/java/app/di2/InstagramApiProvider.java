/*
 * Builds either a Retrofit InstagramMediaApi service, through the DelayedExecutor constructor, or
 * a ScraperDeps, through the three-Provider constructor. The service runs on the injected
 * OkHttpClient and so takes that client's settings. It adds an RxJava3 call adapter and a Gson
 * converter built on the injected Gson. Every get() builds a new Retrofit instance or a new
 * ScraperDeps.
 */
package app.di2;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Objects;

import javax.inject.Provider;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import app.download.provider.DataUtils;
import app.media.extract.ScraperDeps;
import app.media2.InstagramMediaApi;
import app.executor.PostExecutionThread;
import db.DelayedExecutor;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class InstagramApiProvider implements Provider {
   // Selects which binding get() builds.
   public final int caseIndex;
   public final Object module;
   public final Provider clientProvider;
   public final Provider gsonProvider;

   public InstagramApiProvider(DelayedExecutor module, Provider clientProvider, Provider gsonProvider) {
      this.caseIndex = 0;
      this.module = module;
      this.clientProvider = clientProvider;
      this.gsonProvider = gsonProvider;
   }

   /**
    * The three providers land in fields named for case 0: the Context provider in clientProvider,
    * the PostExecutionThread provider in gsonProvider and the DataUtils provider in module.
    */
   public InstagramApiProvider(Provider contextProvider, Provider threadExecutorProvider, Provider dataUtilsProvider) {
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
            Objects.requireNonNull(module);
            Intrinsics.checkNotNullParameter(client, "client");
            Intrinsics.checkNotNullParameter(gson, "gson");
            Retrofit.Builder builder = new Retrofit.Builder();
            // The trailing '/' is required by Retrofit, and relative endpoint paths resolve
            // against this root. The system property api.base.url points it at a local server.
            builder.baseUrl(System.getProperty("api.base.url", "https://www.instagram.com/"));
            builder.client(client);
            // With create(), calls run synchronously on whatever scheduler the caller subscribes
            // on.
            builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            Object service = builder.build().create(InstagramMediaApi.class);
            Intrinsics.checkNotNullExpressionValue(service, "Builder()\n            .b\u2026agramService::class.java)");
            result = (InstagramMediaApi)service;
            break;
         default:
            Context context = (Context)this.clientProvider.get();
            PostExecutionThread executor = (PostExecutionThread)this.gsonProvider.get();
            // The providers are called in order: Context, executor, then DataUtils.
            DataUtils dataUtils = (DataUtils)((Provider)this.module).get();
            result = new ScraperDeps(context, executor, dataUtils);
      }

      return result;
   }
}
