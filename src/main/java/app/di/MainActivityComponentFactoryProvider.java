/*
 * Yields a new MainActivityComponentFactory on each get(), passing on the application component
 * through its self-reference field.
 */
package app.di;

import javax.inject.Provider;

public final class MainActivityComponentFactoryProvider implements Provider<Object> {
    public final AppComponent appComponent;

    @Override
    public final Object get() {
        return new MainActivityComponentFactory(appComponent.appComponent);
    }

    public MainActivityComponentFactoryProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
    }
}
