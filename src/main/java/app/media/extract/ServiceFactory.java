/*
 * Dependency-injection provider that builds a new TwitchScraperHub on each get call. It holds
 * seven providers, one per constructor argument, and asks each of them for a value every time an
 * instance is built. Whether those values are shared between instances depends on the injected
 * providers, not on this class.
 */
package app.media.extract;

import javax.inject.Provider;

import android.content.Context;

import app.download.provider.DataUtils;
import app.media.WebViewResultMapper;
import app.media2.AppFlavor;
import app.media2.TwitchAuthApi;
import app.media2.TwitchVideoApi;
import app.executor.PostExecutionThread;

public final class ServiceFactory implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<PostExecutionThread> settingsProvider;
    public final Provider<DataUtils> networkProvider;
    public final Provider<WebViewResultMapper> parserProvider;
    public final Provider<TwitchAuthApi> repositoryProvider;
    public final Provider<TwitchVideoApi> cacheProvider;
    public final Provider<AppFlavor> storeProvider;

    /**
     * Each provider is stored as given and is not called until get, so building the factory does
     * not build its dependencies.
     */
    public ServiceFactory(Provider<Context> contextProvider, Provider<PostExecutionThread> settingsProvider, Provider<DataUtils> networkProvider, Provider<WebViewResultMapper> parserProvider, Provider<TwitchAuthApi> repositoryProvider, Provider<TwitchVideoApi> cacheProvider, Provider<AppFlavor> storeProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.networkProvider = networkProvider;
        this.parserProvider = parserProvider;
        this.repositoryProvider = repositoryProvider;
        this.cacheProvider = cacheProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public final Object get() {
        Context context = this.contextProvider.get();
        PostExecutionThread settings = this.settingsProvider.get();
        DataUtils network = this.networkProvider.get();
        WebViewResultMapper parser = this.parserProvider.get();
        TwitchAuthApi repository = this.repositoryProvider.get();
        TwitchVideoApi cache = this.cacheProvider.get();
        AppFlavor store = this.storeProvider.get();
        return new TwitchScraperHub(context, settings, network, parser, repository, cache, store);
    }
}
