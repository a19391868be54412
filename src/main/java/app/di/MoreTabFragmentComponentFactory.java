/*
 * Creates a MoreTabFragmentComponent for the captured application and activity components; the
 * fragment passed in is only checked.
 */
package app.di;

import com.code.app.view.more.MoreTabFragment;

import dagger.android.AndroidInjector;

import java.util.Objects;

public final class MoreTabFragmentComponentFactory implements AndroidInjector.Factory {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public MoreTabFragmentComponentFactory(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final AndroidInjector create(Object o) {
        // A null argument throws NullPointerException and a wrong type ClassCastException.
        Objects.requireNonNull((MoreTabFragment) o);
        return new MoreTabFragmentComponent(appComponent, mainActivityComponent);
    }
}
