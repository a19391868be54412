package app.media.extract;

import android.content.Context;

import app.download.provider.DataUtils;
import app.media.WebViewResultMapper;
import app.media2.PayloadProvider;
import executor.PostExecutionThread;

/**
 * Each get builds a new PinterestDependencies and calls every provider once. An instance is shared
 * only if a provider itself returns a shared one.
 */
public final class MediaServiceFactory implements tg.a_2 {
    public final tg.a_2<DataUtils> cacheProvider;
    public final tg.a_2<Context> contextProvider;
    public final tg.a_2<PayloadProvider> clientProvider;
    public final tg.a_2<th.y_2> scopeProvider;
    public final tg.a_2<WebViewResultMapper> converterProvider;
    public final tg.a_2<PostExecutionThread> prefsProvider;

    /**
     * The parameter order differs from the field order. Callers must pass providers in this
     * constructor's order, not the declaration order.
     */
    public MediaServiceFactory(tg.a_2<Context> context, tg.a_2<th.y_2> scope, tg.a_2<PostExecutionThread> prefs, tg.a_2<DataUtils> cache, tg.a_2<WebViewResultMapper> converter, tg.a_2<PayloadProvider> client) {
        this.contextProvider = context;
        this.scopeProvider = scope;
        this.prefsProvider = prefs;
        this.cacheProvider = cache;
        this.converterProvider = converter;
        this.clientProvider = client;
    }

    @Override
    public final Object get() {
        Context context = this.contextProvider.get();
        th.y_2 httpClient = this.scopeProvider.get();
        PostExecutionThread postExecutionThread = this.prefsProvider.get();
        DataUtils dataUtils = this.cacheProvider.get();
        WebViewResultMapper webViewResultMapper = this.converterProvider.get();
        PayloadProvider payloadProvider = this.clientProvider.get();
        return new PinterestDependencies(context, httpClient, postExecutionThread, dataUtils, webViewResultMapper, payloadProvider);
    }
}
