/*
 * Injects a MoreTabFragment with a new dispatching injector, the view model factory provider, a
 * MenuManager, and four more application providers assigned as they are, so the fragment resolves
 * them itself.
 */
package app.di;

import com.code.app.view.more.MoreTabFragment;

import dagger.internal.DoubleCheck;

import dagger.android.AndroidInjector;

import g3.MenuManager;

public final class MoreTabFragmentComponent implements AndroidInjector {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public MoreTabFragmentComponent(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final void inject(Object o) {
        MoreTabFragment moreTabFragment = (MoreTabFragment) o;
        moreTabFragment.androidInjector = mainActivityComponent.dispatchingInjector();
        moreTabFragment.vmFactory = appComponent.bindViewModelProvider;
        // userInfoProvider is DoubleCheck-wrapped, so the fragment sees the same AppConfigHolder
        // as MainActivity.
        moreTabFragment.configProvider = appComponent.userInfoProvider;
        AppComponent component = appComponent;
        // The only eager dependency here: httpClientModuleProvider.get() runs at injection time,
        // while every other field resolves on first use. A new MenuManager is made on each
        // injection.
        moreTabFragment.menuManager = new MenuManager(component.application, component.httpClientModuleProvider.get());
        moreTabFragment.iabManager = appComponent.networkConfigProvider;
        moreTabFragment.rewardAdManager = appComponent.delegateFactory;
        // fileHelperProvider has no DoubleCheck wrapper, so the component adds no caching for
        // navigator.
        moreTabFragment.navigator = appComponent.fileHelperProvider;
    }
}
