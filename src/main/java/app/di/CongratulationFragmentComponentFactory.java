/*
 * Creates a CongratulationFragmentComponent bound to the application and activity components
 * captured at construction; the fragment passed to create is only checked and is not stored.
 */
package app.di;

import com.code.app.view.main.reward.CongratulationFragment;

import dagger.android.AndroidInjector;

import java.util.Objects;

public final class CongratulationFragmentComponentFactory implements AndroidInjector.Factory {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public CongratulationFragmentComponentFactory(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final AndroidInjector create(Object o) {
        // A null argument throws NullPointerException and a wrong type ClassCastException.
        Objects.requireNonNull((CongratulationFragment) o);
        return new CongratulationFragmentComponent(appComponent, mainActivityComponent);
    }
}
