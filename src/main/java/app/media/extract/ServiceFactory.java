package app.media.extract;

import android.content.Context;

import app.download.provider.DataUtils;
import app.media.WebViewResultMapper;
import app.media2.AppFlavor;
import app.media2.TwitchAuthApi;
import app.media2.TwitchVideoApi;
import executor.PostExecutionThread;

/**
 * Builds a new TwitchService on every get() with nothing cached. All seven providers are asked
 * again on each call.
 */
public final class ServiceFactory implements tg.a_2 {
    public final tg.a_2<Context> contextProvider;
    public final tg.a_2<PostExecutionThread> settingsProvider;
    public final tg.a_2<DataUtils> networkProvider;
    public final tg.a_2<WebViewResultMapper> parserProvider;
    public final tg.a_2<TwitchAuthApi> repositoryProvider;
    public final tg.a_2<TwitchVideoApi> cacheProvider;
    public final tg.a_2<AppFlavor> storeProvider;

    public ServiceFactory(tg.a_2<Context> contextProvider, tg.a_2<PostExecutionThread> settingsProvider, tg.a_2<DataUtils> networkProvider, tg.a_2<WebViewResultMapper> parserProvider, tg.a_2<TwitchAuthApi> repositoryProvider, tg.a_2<TwitchVideoApi> cacheProvider, tg.a_2<AppFlavor> storeProvider) {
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
        // Arguments are passed by position, so their order must match the TwitchService
        // constructor. Follow the provider types rather than the field names.
        return new TwitchService(context, settings, network, parser, repository, cache, store);
    }
}
