/*
 * Injects a WebSignInFragment with the activity graph's dispatching injector, the app graph's
 * view-model factory and the app's SharedPreferences.
 */
package app.di;

import com.code.app.view.download.WebSignInFragment;

import dagger.android.AndroidInjector;

public final class WebSignInFragmentComponent implements AndroidInjector {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public WebSignInFragmentComponent(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final void inject(Object o) {
        WebSignInFragment webSignInFragment = (WebSignInFragment) o;
        webSignInFragment.androidInjector = mainActivityComponent.dispatchingInjector();
        webSignInFragment.vmFactory = appComponent.bindViewModelProvider;
        // Unlike a Lazy, the preferences are fetched from the provider at injection time and
        // stored directly, so the field is set as soon as inject returns.
        webSignInFragment.preferences = appComponent.sharedPreferencesProvider.get();
    }
}
