package app.media.extract;

import android.content.Context;

import app.download.provider.DataUtils;
import app.media.PinterestMediaMapper;
import app.media.WebViewResultMapper;
import com.google.gson.Gson;
import errors.ErrorReporter;
import executor.PostExecutionThread;

/**
 * Each get builds a new PinterestService from one value per provider. Field names do not follow
 * the types: jsonProvider supplies the scheduler, httpProvider the PinterestMediaMapper and
 * storeProvider the ErrorReporter.
 */
public final class PinterestServiceFactory implements tg.a_2 {
    public final tg.a_2<DataUtils> cacheProvider;
    public final tg.a_2<Context> contextProvider;
    public final tg.a_2<Gson> gsonProvider;
    public final tg.a_2<PinterestMediaMapper> httpProvider;
    public final tg.a_2<zf.j_2> jsonProvider;
    public final tg.a_2<ErrorReporter> storeProvider;
    public final tg.a_2<th.y_2> scopeProvider;
    public final tg.a_2<WebViewResultMapper> converterProvider;
    public final tg.a_2<PostExecutionThread> prefsProvider;

    /**
     * This argument order differs from the order the PinterestService constructor takes. get
     * reorders them, so keep both in step when adding a dependency.
     */
    public PinterestServiceFactory(
            tg.a_2<Context> context,
            tg.a_2<Gson> gson,
            tg.a_2<th.y_2> scope,
            tg.a_2<PinterestMediaMapper> http,
            tg.a_2<WebViewResultMapper> converter,
            tg.a_2<zf.j_2> json,
            tg.a_2<PostExecutionThread> prefs,
            tg.a_2<DataUtils> cache,
            tg.a_2<ErrorReporter> store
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
        th.y_2 httpClient = this.scopeProvider.get();
        PinterestMediaMapper pinterestMediaMapper = this.httpProvider.get();
        WebViewResultMapper webViewResultMapper = this.converterProvider.get();
        zf.j_2 scheduler = this.jsonProvider.get();
        PostExecutionThread postExecutionThread = this.prefsProvider.get();
        DataUtils dataUtils = this.cacheProvider.get();
        ErrorReporter errorReporter = this.storeProvider.get();
        return new PinterestService(context, gson, httpClient, pinterestMediaMapper, webViewResultMapper, scheduler, postExecutionThread, dataUtils, errorReporter);
    }
}
