package app.di;

import com.code.app.view.more.MoreTabFragment;

import factories.Providers;

import injectors.Injector;

import links.AppLinkHelper;

public final class MoreTabFragmentComponent implements Injector {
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
        moreTabFragment.viewModelFactory = Providers.lazy(appComponent.bindViewModelProvider);
        moreTabFragment.userInfoManager = Providers.lazy(appComponent.userInfoProvider);
        AppComponent component = appComponent;
        // The only eager dependency here: httpClientModuleProvider.get() runs at injection time,
        // while every other field resolves on first use. A new AppLinkHelper is made on each
        // injection.
        moreTabFragment.appLinkHelper = new AppLinkHelper(component.application, component.httpClientModuleProvider.get());
        moreTabFragment.networkConfig = Providers.lazy(appComponent.networkConfigProvider);
        moreTabFragment.networkChangeMonitor = Providers.lazy(appComponent.delegateFactory);
        moreTabFragment.fileHelper = Providers.lazy(appComponent.fileHelperProvider);
    }
}
