/*
 * Builds the PrivacyFragment injector, passing on the app and activity graphs it was given; each
 * create call returns a new component.
 */
package app.di;

import com.code.app.view.more.PrivacyFragment;

import dagger.android.AndroidInjector;

import java.util.Objects;

public final class PrivacyFragmentComponentFactory implements AndroidInjector.Factory {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public PrivacyFragmentComponentFactory(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final AndroidInjector create(Object o) {
        // The cast rejects other types and requireNonNull rejects null; the fragment itself is
        // only checked, not kept.
        Objects.requireNonNull((PrivacyFragment) o);
        return new PrivacyFragmentComponent(appComponent, mainActivityComponent);
    }
}
