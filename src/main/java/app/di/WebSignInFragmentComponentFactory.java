/*
 * Builds the WebSignInFragment injector; each create call returns a new component sharing the app
 * and activity graphs given to this factory.
 */
package app.di;

import com.code.app.view.download.WebSignInFragment;

import dagger.android.AndroidInjector;

import java.util.Objects;

public final class WebSignInFragmentComponentFactory implements AndroidInjector.Factory {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public WebSignInFragmentComponentFactory(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final AndroidInjector create(Object o) {
        // Checks that the argument is a non-null WebSignInFragment; the object is not kept, since
        // the component's inject takes it again.
        Objects.requireNonNull((WebSignInFragment) o);
        return new WebSignInFragmentComponent(appComponent, mainActivityComponent);
    }
}
