/*
 * Yields a new RewardProfileFragmentComponentFactory on each get(), from the activity component's
 * appComponent and self field; MainActivityComponent registers this provider under
 * RewardProfileFragment.
 */
package app.di;

import javax.inject.Provider;

public final class RewardProfileFragmentComponentFactoryProvider implements Provider<Object> {
    public final MainActivityComponent mainActivityComponent;

    @Override
    public final Object get() {
        MainActivityComponent component = this.mainActivityComponent;
        return new RewardProfileFragmentComponentFactory(component.appComponent, component.self);
    }

    public RewardProfileFragmentComponentFactoryProvider(MainActivityComponent mainActivityComponent) {
        this.mainActivityComponent = mainActivityComponent;
    }
}
