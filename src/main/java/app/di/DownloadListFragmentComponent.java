/*
 * Injects a DownloadListFragment: a new dispatching injector and the view model factory provider
 * go in directly, and six more dependencies are wrapped with DoubleCheck.lazy so each resolves on
 * first use and then keeps its value.
 */
package app.di;

import com.code.app.view.download.DownloadListFragment;

import dagger.internal.DoubleCheck;

import dagger.android.AndroidInjector;

public final class DownloadListFragmentComponent implements AndroidInjector {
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
        downloadListFragment.androidInjector = mainActivityComponent.dispatchingInjector();
        downloadListFragment.vmFactory = appComponent.bindViewModelProvider;
        downloadListFragment.preferences = DoubleCheck.lazy(appComponent.sharedPreferencesProvider);
        downloadListFragment.adManager = DoubleCheck.lazy(appComponent.downloadQueueProvider);
        // The Lazy reaches delegateFactory only on first use, by which time AppComponent's
        // constructor has set the delegate.
        downloadListFragment.rewardAdManager = DoubleCheck.lazy(appComponent.delegateFactory);
        downloadListFragment.errorReport = DoubleCheck.lazy(appComponent.providesViewModelKeyProvider);
        downloadListFragment.analytics = DoubleCheck.lazy(appComponent.networkConfigProvider);
        // apiClientProvider is not DoubleCheck-wrapped, so this Lazy keeps whatever its first
        // get() returns for this fragment.
        downloadListFragment.downloaderProvider = DoubleCheck.lazy(appComponent.apiClientProvider);
    }
}
