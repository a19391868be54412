package app.di;

import com.code.app.view.download.DownloadListFragment;

import factories.Providers;

import injectors.Injector;

public final class DownloadListFragmentComponent implements Injector {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public DownloadListFragmentComponent(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final void inject(Object o) {
        DownloadListFragment downloadListFragment = (DownloadListFragment) o;
        // A new injector on each call, with the same eight entries as the activity's.
        downloadListFragment.androidInjector = mainActivityComponent.dispatchingInjector();
        downloadListFragment.viewModelFactory = Providers.lazy(appComponent.bindViewModelProvider);
        downloadListFragment.sharedPreferences = Providers.lazy(appComponent.sharedPreferencesProvider);
        downloadListFragment.downloadQueue = Providers.lazy(appComponent.downloadQueueProvider);
        // Lazy over delegateFactory itself, so the monitor resolves only on first use. By then
        // initialize has set the delegate.
        downloadListFragment.networkChangeMonitor = Providers.lazy(appComponent.delegateFactory);
        downloadListFragment.viewModelKey = Providers.lazy(appComponent.providesViewModelKeyProvider);
        downloadListFragment.networkConfig = Providers.lazy(appComponent.networkConfigProvider);
        downloadListFragment.fileHelper = Providers.lazy(appComponent.fileHelperProvider);
    }
}
