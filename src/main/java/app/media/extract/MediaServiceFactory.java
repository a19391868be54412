/*
 * Builds a PinterestDependencies from six injected providers. The constructor only stores the
 * providers and resolves nothing. Each get call resolves every provider once and constructs a new
 * PinterestDependencies from the results.
 */
package app.media.extract;

import javax.inject.Provider;
import okhttp3.OkHttpClient;

import android.content.Context;

import app.download.provider.DataUtils;
import app.media.WebViewResultMapper;
import app.media2.PayloadProvider;
import app.executor.PostExecutionThread;

public final class MediaServiceFactory implements Provider {
    public final Provider<DataUtils> cacheProvider;
    public final Provider<Context> contextProvider;
    public final Provider<PayloadProvider> clientProvider;
    public final Provider<OkHttpClient> scopeProvider;
    public final Provider<WebViewResultMapper> converterProvider;
    public final Provider<PostExecutionThread> prefsProvider;

    /**
     * Parameters arrive in a different order from the fields and from the arguments get passes on.
     * Each is stored under the field named for its role, so scopeProvider holds the OkHttpClient
     * and prefsProvider the PostExecutionThread.
     */
    public MediaServiceFactory(Provider<Context> context, Provider<OkHttpClient> scope, Provider<PostExecutionThread> prefs, Provider<DataUtils> cache, Provider<WebViewResultMapper> converter, Provider<PayloadProvider> client) {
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
        OkHttpClient httpClient = this.scopeProvider.get();
        PostExecutionThread postExecutionThread = this.prefsProvider.get();
        DataUtils dataUtils = this.cacheProvider.get();
        WebViewResultMapper webViewResultMapper = this.converterProvider.get();
        PayloadProvider payloadProvider = this.clientProvider.get();
        // Arguments are positional: context, HTTP client, post-execution thread, DataUtils, result
        // mapper, payload provider.
        return new PinterestDependencies(context, httpClient, postExecutionThread, dataUtils, webViewResultMapper, payloadProvider);
    }
}
