/*
 * Creates a DownloadListFragmentComponent for the captured application and activity components;
 * the fragment passed in is only checked.
 */
package app.di;

import com.code.app.view.download.DownloadListFragment;

import dagger.android.AndroidInjector;

import java.util.Objects;

public final class DownloadListFragmentComponentFactory implements AndroidInjector.Factory {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public DownloadListFragmentComponentFactory(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final AndroidInjector create(Object o) {
        // A null argument throws NullPointerException and a wrong type ClassCastException.
        Objects.requireNonNull((DownloadListFragment) o);
        return new DownloadListFragmentComponent(appComponent, mainActivityComponent);
    }
}
