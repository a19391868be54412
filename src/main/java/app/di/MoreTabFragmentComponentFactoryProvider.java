/*
 * Yields a new MoreTabFragmentComponentFactory on each get(), built from the activity component's
 * appComponent and its self field, which is that same activity component.
 */
package app.di;

import javax.inject.Provider;

public final class MoreTabFragmentComponentFactoryProvider implements Provider<Object> {
    public final MainActivityComponent mainActivityComponent;

    @Override
    public final Object get() {
        MainActivityComponent component = this.mainActivityComponent;
        return new MoreTabFragmentComponentFactory(component.appComponent, component.self);
    }

    public MoreTabFragmentComponentFactoryProvider(MainActivityComponent mainActivityComponent) {
        this.mainActivityComponent = mainActivityComponent;
    }
}
