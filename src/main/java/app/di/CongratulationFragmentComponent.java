/*
 * Injects a CongratulationFragment with a new dispatching injector from the activity component,
 * whose map covers eight activity, service and fragment classes, and with the application-wide
 * view model factory provider.
 */
package app.di;

import com.code.app.view.main.reward.CongratulationFragment;

import dagger.internal.DoubleCheck;

import dagger.android.AndroidInjector;

public final class CongratulationFragmentComponent implements AndroidInjector {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public CongratulationFragmentComponent(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final void inject(Object o) {
        // Any other type throws ClassCastException.
        CongratulationFragment congratulationFragment = (CongratulationFragment) o;
        congratulationFragment.androidInjector = mainActivityComponent.dispatchingInjector();
        congratulationFragment.vmFactory = appComponent.bindViewModelProvider;
    }
}
