/*
 * Supplies MediaRepository instances from six injected providers. The constructor stores them
 * unresolved, and each get call resolves every provider once and builds a new repository.
 */
package app.media.extract;

import javax.inject.Provider;

import android.content.Context;

import app.download.provider.DataUtils;
import app.media.InstagramMediaMapper;
import app.media.WebViewResultMapper;
import app.media2.InstagramMediaApi;
import app.executor.PostExecutionThread;

public final class WebServiceFactory implements Provider {
    public final Provider<DataUtils> cacheProvider;
    public final Provider<Context> contextProvider;
    public final Provider<InstagramMediaApi> clientProvider;
    public final Provider<PostExecutionThread> prefsProvider;
    public final Provider<WebViewResultMapper> converterProvider;
    public final Provider<InstagramMediaMapper> repoProvider;

    /**
     * Each provider is stored under a field named for its role rather than its type:
     * clientProvider holds the InstagramMediaApi, repoProvider the InstagramMediaMapper and
     * prefsProvider the PostExecutionThread.
     */
    public WebServiceFactory(Provider<Context> context, Provider<InstagramMediaApi> client, Provider<InstagramMediaMapper> repo, Provider<PostExecutionThread> prefs, Provider<WebViewResultMapper> converter, Provider<DataUtils> cache) {
        this.contextProvider = context;
        this.clientProvider = client;
        this.repoProvider = repo;
        this.prefsProvider = prefs;
        this.converterProvider = converter;
        this.cacheProvider = cache;
    }

    @Override
    public final Object get() {
        Context context = this.contextProvider.get();
        InstagramMediaApi instagramMediaApi = this.clientProvider.get();
        InstagramMediaMapper instagramMediaMapper = this.repoProvider.get();
        PostExecutionThread postExecutionThread = this.prefsProvider.get();
        WebViewResultMapper webViewResultMapper = this.converterProvider.get();
        DataUtils dataUtils = this.cacheProvider.get();
        // Arguments are positional, in the order context, media API, media mapper, post-execution
        // thread, result mapper, DataUtils. This order differs from the field declaration order.
        return new MediaRepository(context, instagramMediaApi, instagramMediaMapper, postExecutionThread, webViewResultMapper, dataUtils);
    }
}
