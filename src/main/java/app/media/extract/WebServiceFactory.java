package app.media.extract;

import android.content.Context;

import app.download.provider.DataUtils;
import app.media.InstagramMediaMapper;
import app.media.WebViewResultMapper;
import app.media2.InstagramMediaApi;
import executor.PostExecutionThread;

/**
 * Each get builds a new MediaRepository from one value per provider. clientProvider supplies the
 * Instagram api and repoProvider the Instagram mapper.
 */
public final class WebServiceFactory implements tg.a_2 {
    public final tg.a_2<DataUtils> cacheProvider;
    public final tg.a_2<Context> contextProvider;
    public final tg.a_2<InstagramMediaApi> clientProvider;
    public final tg.a_2<PostExecutionThread> prefsProvider;
    public final tg.a_2<WebViewResultMapper> converterProvider;
    public final tg.a_2<InstagramMediaMapper> repoProvider;

    /**
     * This argument order differs from MediaRepository's. get passes the context, api, mapper,
     * thread, result mapper and cache in that order.
     */
    public WebServiceFactory(tg.a_2<Context> context, tg.a_2<InstagramMediaApi> client, tg.a_2<InstagramMediaMapper> repo, tg.a_2<PostExecutionThread> prefs, tg.a_2<WebViewResultMapper> converter, tg.a_2<DataUtils> cache) {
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
        return new MediaRepository(context, instagramMediaApi, instagramMediaMapper, postExecutionThread, webViewResultMapper, dataUtils);
    }
}
