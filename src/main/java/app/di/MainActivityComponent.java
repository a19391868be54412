package app.di;

import com.code.app.view.download.AutoDownloadService;
import com.code.app.view.download.DownloadListFragment;
import com.code.app.view.download.WebSignInFragment;
import com.code.app.view.main.MainActivity;
import com.code.app.view.main.reward.CongratulationFragment;
import com.code.app.view.main.reward.RewardProfileFragment;
import com.code.app.view.more.MoreTabFragment;
import com.code.app.view.more.PrivacyFragment;

import common.ListFactory;

import factories.Providers;

import injectors.DispatchingInjector;
import injectors.Injector;

import providers.LoggerFactory;

/**
 * Per-activity graph: holds factory providers for six fragment types and a request logger, and
 * reuses the app component for everything else.
 */
public final class MainActivityComponent implements Injector {
    /**
     * Always this instance; the fragment factory providers pass it on as the activity component.
     */
    public final MainActivityComponent self = this;

    public final AppComponent appComponent;

    public MoreTabFragmentComponentFactoryProvider moreTabFragmentFactoryProvider;

    public PrivacyFragmentComponentFactoryProvider privacyFragmentFactoryProvider;

    public DownloadListFragmentComponentFactoryProvider downloadListFragmentFactoryProvider;

    public WebSignInFragmentComponentFactoryProvider webSignInFragmentFactoryProvider;

    public CongratulationFragmentComponentFactoryProvider congratulationFragmentFactoryProvider;

    public RewardProfileFragmentComponentFactoryProvider rewardProfileFragmentFactoryProvider;

    public LoggerFactory requestLoggerProvider;

    public MainActivityComponent(AppComponent appComponent) {

        this.appComponent = appComponent;
        initialize();
    }

    /**
     * Each provider captures this. requestLoggerProvider reads two app providers that the app
     * component's initialize has already set.
     */
    private void initialize() {


        this.moreTabFragmentFactoryProvider = new MoreTabFragmentComponentFactoryProvider(this);


        this.privacyFragmentFactoryProvider = new PrivacyFragmentComponentFactoryProvider(this);


        this.downloadListFragmentFactoryProvider = new DownloadListFragmentComponentFactoryProvider(this);


        this.webSignInFragmentFactoryProvider = new WebSignInFragmentComponentFactoryProvider(this);


        this.congratulationFragmentFactoryProvider = new CongratulationFragmentComponentFactoryProvider(this);


        this.rewardProfileFragmentFactoryProvider = new RewardProfileFragmentComponentFactoryProvider(this);


        // Not wrapped in Providers.scoped and held by this component, so each activity component
        // has its own.
        this.requestLoggerProvider = new LoggerFactory(appComponent.httpClientModuleProvider, appComponent.sharedPreferencesProvider);
    }

    @Override
    public final void inject(Object o) {
        MainActivity mainActivity = (MainActivity) o;
        mainActivity.androidInjector = dispatchingInjector();
        mainActivity.viewModelFactory = Providers.lazy(appComponent.bindViewModelProvider);
        mainActivity.userInfoManager = Providers.lazy(appComponent.userInfoProvider);
        mainActivity.sharedPreferences = Providers.lazy(appComponent.sharedPreferencesProvider);
        mainActivity.requestLogger = Providers.lazy(requestLoggerProvider);
        mainActivity.permissionsHandler = Providers.lazy(appComponent.permissionsProvider);
        mainActivity.networkConfig = Providers.lazy(appComponent.networkConfigProvider);
        mainActivity.assetsManager = Providers.lazy(appComponent.appAssetsManagerProvider);
        mainActivity.downloadQueue = Providers.lazy(appComponent.downloadQueueProvider);
        mainActivity.networkChangeMonitor = Providers.lazy(appComponent.delegateFactory);
    }

    /**
     * Builds a new injector on every call. Fragment components call this too, so fragments get the
     * same eight entries as the activity.
     */
    public final DispatchingInjector<Object> dispatchingInjector() {
        // The 8 checked here and passed below equals the number of classes added.
        ListFactory.checkNonnegative(8, "expectedSize");
        com.google.common.collect.v_2.a_2 builder = new com.google.common.collect.v_2.a_2<>(8);
        builder.c(MainActivity.class, appComponent.mainActivityComponentFactoryProvider);
        builder.c(AutoDownloadService.class, appComponent.autoDownloadServiceComponentFactoryProvider);
        builder.c(MoreTabFragment.class, moreTabFragmentFactoryProvider);
        builder.c(PrivacyFragment.class, privacyFragmentFactoryProvider);
        builder.c(DownloadListFragment.class, downloadListFragmentFactoryProvider);
        builder.c(WebSignInFragment.class, webSignInFragmentFactoryProvider);
        builder.c(CongratulationFragment.class, congratulationFragmentFactoryProvider);
        builder.c(RewardProfileFragment.class, rewardProfileFragmentFactoryProvider);
        com.google.common.collect.v_2 injectorFactories = builder.a();
        return new DispatchingInjector<>(injectorFactories);
    }

}
