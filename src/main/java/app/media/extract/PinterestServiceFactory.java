/*
 * Supplies PinterestService instances from nine injected providers. The constructor keeps the
 * providers unresolved. Each get call pulls one value from every provider and passes them
 * positionally to a new PinterestService, in this order: context, Gson, HTTP client, media mapper,
 * result mapper, scheduler, post-execution thread, DataUtils, error reporter.
 */
package app.media.extract;

import javax.inject.Provider;
import io.reactivex.rxjava3.core.Scheduler;
import okhttp3.OkHttpClient;

import android.content.Context;

import app.download.provider.DataUtils;
import app.media.PinterestMediaMapper;
import app.media.WebViewResultMapper;
import com.google.gson.Gson;
import app.reporting.ErrorReport;
import app.executor.PostExecutionThread;

public final class PinterestServiceFactory implements Provider {
    public final Provider<DataUtils> cacheProvider;
    public final Provider<Context> contextProvider;
    public final Provider<Gson> gsonProvider;
    public final Provider<PinterestMediaMapper> httpProvider;
    /**
     * This holds the RxJava Scheduler handed to the service. Likewise httpProvider holds the
     * PinterestMediaMapper and storeProvider the ErrorReport.
     */
    public final Provider<Scheduler> jsonProvider;
    public final Provider<ErrorReport> storeProvider;
    public final Provider<OkHttpClient> scopeProvider;
    public final Provider<WebViewResultMapper> converterProvider;
    public final Provider<PostExecutionThread> prefsProvider;

    /**
     * Callers must pass providers in this parameter order, which differs from the field
     * declaration order. Each one is stored by name, not by position.
     */
    public PinterestServiceFactory(
            Provider<Context> context,
            Provider<Gson> gson,
            Provider<OkHttpClient> scope,
            Provider<PinterestMediaMapper> http,
            Provider<WebViewResultMapper> converter,
            Provider<Scheduler> json,
            Provider<PostExecutionThread> prefs,
            Provider<DataUtils> cache,
            Provider<ErrorReport> store
    ) {
        this.contextProvider = context;
        this.gsonProvider = gson;
        this.scopeProvider = scope;
        this.httpProvider = http;
        this.converterProvider = converter;
        this.jsonProvider = json;
        this.prefsProvider = prefs;
        this.cacheProvider = cache;
        this.storeProvider = store;
    }

    @Override
    public final Object get() {
        Context context = this.contextProvider.get();
        Gson gson = this.gsonProvider.get();
        OkHttpClient httpClient = this.scopeProvider.get();
        PinterestMediaMapper pinterestMediaMapper = this.httpProvider.get();
        WebViewResultMapper webViewResultMapper = this.converterProvider.get();
        Scheduler scheduler = this.jsonProvider.get();
        PostExecutionThread postExecutionThread = this.prefsProvider.get();
        DataUtils dataUtils = this.cacheProvider.get();
        ErrorReport errorReporter = this.storeProvider.get();
        // The service object is new on every call. Whether its dependencies are shared depends on
        // what each provider returns.
        return new PinterestService(context, gson, httpClient, pinterestMediaMapper, webViewResultMapper, scheduler, postExecutionThread, dataUtils, errorReporter);
    }
}
