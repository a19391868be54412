/*
 * Yields a new AutoDownloadServiceComponentFactory on each get(), passing on the application
 * component through its self-reference field.
 */
package app.di;

import javax.inject.Provider;

public final class AutoDownloadServiceComponentFactoryProvider implements Provider<Object> {
    public final AppComponent appComponent;

    @Override
    public final Object get() {
        return new AutoDownloadServiceComponentFactory(appComponent.appComponent);
    }

    public AutoDownloadServiceComponentFactoryProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
    }
}
