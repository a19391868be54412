/*
 * Yields a new PrivacyFragmentComponentFactory on each get(), from the activity component's
 * appComponent and self field; MainActivityComponent registers this provider under
 * PrivacyFragment.
 */
package app.di;

import javax.inject.Provider;

public final class PrivacyFragmentComponentFactoryProvider implements Provider<Object> {
    public final MainActivityComponent mainActivityComponent;

    @Override
    public final Object get() {
        MainActivityComponent component = this.mainActivityComponent;
        return new PrivacyFragmentComponentFactory(component.appComponent, component.self);
    }

    public PrivacyFragmentComponentFactoryProvider(MainActivityComponent mainActivityComponent) {
        this.mainActivityComponent = mainActivityComponent;
    }
}
