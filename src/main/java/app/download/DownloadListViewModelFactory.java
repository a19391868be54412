/*
 * Provider that builds the download list view model and fills its dependencies from four injected
 * providers.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Provider;

import app.downloader.manager.DownloadManagerApi;
import dagger.internal.DoubleCheck;
import app.media.MediaInteractor;

import com.code.app.view.download.DownloadListViewModel;

public final class DownloadListViewModelFactory implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<DownloadManagerApi> downloaderProvider;
    public final Provider<MediaInteractor> mediaInteractorProvider;
    public final Provider<SharedPreferences> preferencesProvider;

    public DownloadListViewModelFactory(Provider<SharedPreferences> provider, Provider<Context> provider2, Provider<MediaInteractor> provider3, Provider<DownloadManagerApi> provider4) {
        this.preferencesProvider = provider;
        this.contextProvider = provider2;
        this.mediaInteractorProvider = provider3;
        this.downloaderProvider = provider4;
    }

    @Override // javax.inject.Provider
    public final Object get() {
        // Each get() returns a new view model; none is cached here.
        DownloadListViewModel downloadListViewModel = new DownloadListViewModel();
        // Preferences and the download manager are resolved at once.
        downloadListViewModel.preferences = this.preferencesProvider.get();
        // DoubleCheck.lazy defers the context and media interactor providers until their first use
        // and then keeps the result.
        downloadListViewModel.context = DoubleCheck.lazy(this.contextProvider);
        downloadListViewModel.mediaInteractor = DoubleCheck.lazy(this.mediaInteractorProvider);
        downloadListViewModel.downloader = this.downloaderProvider.get();
        return downloadListViewModel;
    }
}
