/*
 * Builds the RewardProfileFragment injector from the app and activity graphs it holds; each create
 * call returns a new component.
 */
package app.di;

import com.code.app.view.main.reward.RewardProfileFragment;

import dagger.android.AndroidInjector;

import java.util.Objects;

public final class RewardProfileFragmentComponentFactory implements AndroidInjector.Factory {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public RewardProfileFragmentComponentFactory(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final AndroidInjector create(Object o) {
        // A non-RewardProfileFragment fails the cast and null fails requireNonNull before any
        // component is built.
        Objects.requireNonNull((RewardProfileFragment) o);
        return new RewardProfileFragmentComponent(appComponent, mainActivityComponent);
    }
}
