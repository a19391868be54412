/*
 * Yields a new CongratulationFragmentComponentFactory on each get(), built from the activity
 * component's appComponent and its self field, which is that same activity component.
 */
package app.di;

import javax.inject.Provider;

public final class CongratulationFragmentComponentFactoryProvider implements Provider<Object> {
    public final MainActivityComponent mainActivityComponent;

    @Override
    public final Object get() {
        MainActivityComponent component = this.mainActivityComponent;
        return new CongratulationFragmentComponentFactory(component.appComponent, component.self);
    }

    public CongratulationFragmentComponentFactoryProvider(MainActivityComponent mainActivityComponent) {
        this.mainActivityComponent = mainActivityComponent;
    }
}
