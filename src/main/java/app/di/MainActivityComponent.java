/*
 * Serves as the injector for MainActivity and as the source of injector factories for its
 * fragments. The constructor builds one factory provider per fragment type plus the request logger
 * provider, each holding this component. inject gives the activity the view model factory provider
 * and five lazily resolved dependencies. dispatchingInjector() assembles a new class-to-factory
 * map on every call, combining the application's activity and service factory providers with this
 * component's six fragment ones; CongratulationFragmentComponent, DownloadListFragmentComponent
 * and MoreTabFragmentComponent call it too.
 */
package app.di;

import com.code.app.view.download.AutoDownloadService;
import com.code.app.view.download.DownloadListFragment;
import com.code.app.view.download.WebSignInFragment;
import com.code.app.view.main.MainActivity;
import com.code.app.view.main.reward.CongratulationFragment;
import com.code.app.view.main.reward.RewardProfileFragment;
import com.code.app.view.more.MoreTabFragment;
import com.code.app.view.more.PrivacyFragment;

import dagger.internal.DoubleCheck;

import com.google.common.collect.ImmutableMap;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.AndroidInjector;

import app.di2.AdSettingsSwitchProvider;

public final class MainActivityComponent implements AndroidInjector {
    /**
     * The fragment factory providers pass this field on as the activity component, so every
     * factory they create shares this instance.
     */
    public final MainActivityComponent self = this;

    public final AppComponent appComponent;

    public MoreTabFragmentComponentFactoryProvider moreTabFragmentFactoryProvider;

    public PrivacyFragmentComponentFactoryProvider privacyFragmentFactoryProvider;

    public DownloadListFragmentComponentFactoryProvider downloadListFragmentFactoryProvider;

    public WebSignInFragmentComponentFactoryProvider webSignInFragmentFactoryProvider;

    public CongratulationFragmentComponentFactoryProvider congratulationFragmentFactoryProvider;

    public RewardProfileFragmentComponentFactoryProvider rewardProfileFragmentFactoryProvider;

    /**
     * Built over the application's AdSettings and preferences providers without DoubleCheck;
     * MainActivity receives it lazily as promotionHelper.
     */
    public AdSettingsSwitchProvider requestLoggerProvider;

    public MainActivityComponent(AppComponent appComponent) {

        this.appComponent = appComponent;
        initialize();
    }

    /**
     * Each fragment factory provider only stores this component, so their order does not matter;
     * requestLoggerProvider needs two AppComponent providers that AppComponent's constructor has
     * already set.
     */
    private void initialize() {


        this.moreTabFragmentFactoryProvider = new MoreTabFragmentComponentFactoryProvider(this);


        this.privacyFragmentFactoryProvider = new PrivacyFragmentComponentFactoryProvider(this);


        this.downloadListFragmentFactoryProvider = new DownloadListFragmentComponentFactoryProvider(this);


        this.webSignInFragmentFactoryProvider = new WebSignInFragmentComponentFactoryProvider(this);


        this.congratulationFragmentFactoryProvider = new CongratulationFragmentComponentFactoryProvider(this);


        this.rewardProfileFragmentFactoryProvider = new RewardProfileFragmentComponentFactoryProvider(this);


        this.requestLoggerProvider = new AdSettingsSwitchProvider(appComponent.httpClientModuleProvider, appComponent.sharedPreferencesProvider);
    }

    @Override
    public final void inject(Object o) {
        MainActivity mainActivity = (MainActivity) o;
        mainActivity.androidInjector = dispatchingInjector();
        mainActivity.vmFactory = appComponent.bindViewModelProvider;
        // These Lazy wrappers are new for each injected activity, so each resolves on that
        // activity's first use; the DoubleCheck-wrapped providers beneath still return the
        // application-wide instances.
        mainActivity.appConfigHolder = DoubleCheck.lazy(appComponent.userInfoProvider);
        mainActivity.preferences = DoubleCheck.lazy(appComponent.sharedPreferencesProvider);
        mainActivity.promotionHelper = DoubleCheck.lazy(requestLoggerProvider);
        mainActivity.adManager = DoubleCheck.lazy(appComponent.downloadQueueProvider);
        mainActivity.rewardAdManager = DoubleCheck.lazy(appComponent.delegateFactory);
    }

    /**
     * A new map and injector on every call, so callers never share an injector.
     */
    public final DispatchingAndroidInjector<Object> dispatchingInjector() {
        // The 8 passed here equals the number of classes added.
        ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(8);
        builder.put(MainActivity.class, appComponent.mainActivityComponentFactoryProvider);
        builder.put(AutoDownloadService.class, appComponent.autoDownloadServiceComponentFactoryProvider);
        builder.put(MoreTabFragment.class, moreTabFragmentFactoryProvider);
        builder.put(PrivacyFragment.class, privacyFragmentFactoryProvider);
        builder.put(DownloadListFragment.class, downloadListFragmentFactoryProvider);
        builder.put(WebSignInFragment.class, webSignInFragmentFactoryProvider);
        builder.put(CongratulationFragment.class, congratulationFragmentFactoryProvider);
        builder.put(RewardProfileFragment.class, rewardProfileFragmentFactoryProvider);
        ImmutableMap injectorFactories = builder.build();
        // The string-keyed map is empty, so lookup is by class only; injecting an instance of a
        // class outside these keys throws.
        return DispatchingAndroidInjector_Factory.newInstance(injectorFactories, ImmutableMap.of());
    }

}
