/*
 * Injects a RewardProfileFragment with the activity graph's dispatching injector, the app graph's
 * view-model factory and a lazy handle to the reward-ad manager.
 */
package app.di;

import com.code.app.view.main.reward.RewardProfileFragment;

import dagger.android.AndroidInjector;
import dagger.internal.DoubleCheck;

public final class RewardProfileFragmentComponent implements AndroidInjector {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public RewardProfileFragmentComponent(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final void inject(Object o) {
        RewardProfileFragment rewardProfileFragment = (RewardProfileFragment) o;
        rewardProfileFragment.androidInjector = mainActivityComponent.dispatchingInjector();
        rewardProfileFragment.vmFactory = appComponent.bindViewModelProvider;
        // DoubleCheck.lazy defers the provider until the fragment first calls get(), then returns
        // that same instance from this handle.
        rewardProfileFragment.rewardAdManager = DoubleCheck.lazy(appComponent.delegateFactory);
    }
}
