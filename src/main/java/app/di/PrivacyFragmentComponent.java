/*
 * Injects a PrivacyFragment from two graphs: the activity graph supplies its dispatching injector
 * for child fragments, and the app graph supplies its view-model factory.
 */
package app.di;

import com.code.app.view.more.PrivacyFragment;

import dagger.android.AndroidInjector;

public final class PrivacyFragmentComponent implements AndroidInjector {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public PrivacyFragmentComponent(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final void inject(Object o) {
        // Throws ClassCastException for any other object; the factory builds this component only
        // after checking for a PrivacyFragment.
        PrivacyFragment privacyFragment = (PrivacyFragment) o;
        privacyFragment.androidInjector = mainActivityComponent.dispatchingInjector();
        privacyFragment.vmFactory = appComponent.bindViewModelProvider;
    }
}
