/*
 * Creates a new MainActivityComponent for each MainActivity; the activity is only cast and
 * null-checked, and each new component builds its own fragment factory providers.
 */
package app.di;

import com.code.app.view.main.MainActivity;

import dagger.android.AndroidInjector;

import java.util.Objects;

public final class MainActivityComponentFactory implements AndroidInjector.Factory {
    public final AppComponent appComponent;

    public MainActivityComponentFactory(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public final AndroidInjector create(Object o) {
        Objects.requireNonNull((MainActivity) o);
        return new MainActivityComponent(appComponent);
    }
}
