/*
 * Yields a new DownloadListFragmentComponentFactory on each get(), built from the activity
 * component's appComponent and its self field, which is that same activity component.
 */
package app.di;

import javax.inject.Provider;

public final class DownloadListFragmentComponentFactoryProvider implements Provider<Object> {
    public final MainActivityComponent mainActivityComponent;

    @Override
    public final Object get() {
        MainActivityComponent component = this.mainActivityComponent;
        return new DownloadListFragmentComponentFactory(component.appComponent, component.self);
    }

    public DownloadListFragmentComponentFactoryProvider(MainActivityComponent mainActivityComponent) {
        this.mainActivityComponent = mainActivityComponent;
    }
}
