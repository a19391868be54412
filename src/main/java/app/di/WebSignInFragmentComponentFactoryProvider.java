/*
 * Yields a new WebSignInFragmentComponentFactory on each get(), from the activity component's
 * appComponent and self field; MainActivityComponent registers this provider under
 * WebSignInFragment.
 */
package app.di;

import javax.inject.Provider;

public final class WebSignInFragmentComponentFactoryProvider implements Provider<Object> {
    public final MainActivityComponent mainActivityComponent;

    @Override
    public final Object get() {
        MainActivityComponent component = this.mainActivityComponent;
        return new WebSignInFragmentComponentFactory(component.appComponent, component.self);
    }

    public WebSignInFragmentComponentFactoryProvider(MainActivityComponent mainActivityComponent) {
        this.mainActivityComponent = mainActivityComponent;
    }
}
