/*
 * Builds the application-wide object graph. The constructor stores the application and appModule,
 * then initialize assigns every provider in dependency order, each one capturing the providers
 * assigned before it. Most bindings are wrapped in DoubleCheck, so each resolves once and is then
 * shared; the rest are plain factories that this component does not cache. One cycle runs from
 * apiServiceProvider through the ad and download providers to the network change monitor and back,
 * and delegateFactory closes it. inject(MainApplication) fills the application's fields and
 * installs its injector, while adManager, downloadPresenter and rewardManager hand out objects on
 * demand.
 */
package app.di;

import android.app.Application;
import android.content.SharedPreferences;

import io.reactivex.rxjava3.core.Scheduler;

import analytics.AnalyticsFactory;

import api.ApiProvider;
import app.mirevel.AppAdSettings;
import app.social.service.ApiService;
import app.mirevel.AdController;
import api.DownloadRepositoryFactory;

import app.media2.AppFlavor;
import appstate.AppStateFactory;

import dagger.internal.InstanceFactory;

import com.code.app.MainApplication;
import com.code.app.view.download.AutoDownloadService;
import com.code.app.view.download.DownloadListViewModel;
import com.code.app.view.download.filelist.FileInfoListViewModel;
import com.code.app.view.main.MainActivity;
import com.code.app.view.main.reward.RewardProfileViewModel;
import com.code.app.view.main.utils.AppAssetsManager;
import com.code.app.view.more.MoreMenuViewModel;
import com.code.app.view.more.apps.MoreAppListViewModel;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import app.admodule.ListFactory;

import app.billing.BillingManager;

import core.CoreFactory;
import download.Downloader;

import app.download.DownloadPresenter;
import app.downloader.manager.DownloadManagerApi;
import app.download.DownloadListViewModelFactory;

import dagger.internal.DelegateFactory;
import app.download.provider.InstanceProvider;
import dagger.internal.DoubleCheck;

import files.FileHelperFactory;

import filelist.FileInfoListViewModelFactory;

import app.ads.AdManager;
import app.ads.AdSettings;

import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector_Factory;

import java.util.AbstractMap;
import java.util.Objects;

import db.DelayedExecutor;

import moreapps.MoreAppListViewModelFactory;

import moremenu.MoreMenuViewModelFactory;

import app.reward.redeem.RewardAdManager;
import netmonitor.NetworkChangeMonitorFactory;


import app.ads2.InterstitialAds;
import app.ads2.BannerAds;
import app.ads2.AdCacheController;
import app.ads2.AdLoader2;

import app.media.InstagramMediaMapper;
import prefs.ConfigParserFactory;
import app.media.WebViewResultMapper;
import prefs.DataMapperFactory;
import prefs.PrefsFactory;
import app.media.PinterestMediaMapper;

import app.di2.IoSchedulerProvider;
import app.di2.AdAndContextProvider;
import app.di2.TwitchApiProvider;
import app.di2.ServiceSelectorProvider;
import app.di2.ManagerFactory;
import app.di2.TwitchOAuthApiProvider;
import app.di2.CoreSwitchProvider;
import app.di2.AdSettingsSwitchProvider;
import app.di2.InstagramApiProvider;
import app.di2.StaticServerApiProvider;
import app.di2.AdConfigProvider;
import app.di2.HttpClientProvider;
import app.di2.AdSettingsProvider;

import javax.inject.Provider;

import app.media2.TwitchVideoApi;
import app.media2.PayloadProvider;
import app.media2.TwitchAuthApi;
import app.media2.InstagramMediaApi;
import app.media2.ConfigApi;

import app.media.extract.TwitchScraperHub;
import app.media.extract.ServiceFactory;
import app.media.extract.MediaRepository;
import app.media.extract.WebServiceFactory;
import app.media.extract.MediaUrlResolver;
import app.media.extract.ScraperDeps;
import app.media.extract.PinterestDependencies;
import app.media.extract.MediaServiceFactory;
import app.media.extract.PinterestService;
import app.media.extract.PinterestServiceFactory;
import app.media.extract.ScrapeDeps;

import rewards.RewardManager;

import app.download.provider.DataUtils;
import app.download.provider.AppConfigHolder;

import okhttp3.OkHttpClient;

import storage.DownloadsDirFactory;

import app.executor.PostExecutionThread;
import tokens.TokenSourceFactory;

import app.social.service.TwitchMediaResolver;
import app.social.service.InstagramService;
import usecases.ConfigUseCaseFactory;
import app.social.service.TwitchClipMediaResolver;
import app.social.service.MediaFileRepository;
import usecases.DownloadStateUseCaseFactory;
import app.social.service.SocialService;
import app.social.service.AppConfigRepository;

import dagger.internal.DaggerCollections;

import app.inject.ViewModelFactory;
import app.inject.ProviderFactory;

import app.reporting.ErrorReport;
import viewmodelkeys.ViewModelKeyFactory;

/**
 * Nested activity, service and fragment components read its provider fields directly, which works
 * because the constructor has set all of them before any of those components exists.
 */
public final class AppComponent implements MainApplicationComponent {
    /**
     * Self-reference that MainActivityComponentFactoryProvider and
     * AutoDownloadServiceComponentFactoryProvider read in get() to pass this same component on to
     * each factory they create.
     */
    public final AppComponent appComponent = this;

    /**
     * Read by inject only for a null check; initialize receives the same object as a parameter and
     * passes it to ten of the factories it builds.
     */
    public final DelayedExecutor appModule;

    /**
     * The application given to the constructor; each inject call builds a Downloader from it, and
     * downloadPresenter, rewardManager and MoreTabFragmentComponent's MenuManager also receive it.
     */
    public final Application application;

    /**
     * Stores only this component; inject registers it under MainActivity, and
     * MainActivityComponent.dispatchingInjector registers it again under the same key.
     */
    public MainActivityComponentFactoryProvider mainActivityComponentFactoryProvider;

    /**
     * Same pattern for AutoDownloadService: registered by inject and again by
     * MainActivityComponent.dispatchingInjector.
     */
    public AutoDownloadServiceComponentFactoryProvider autoDownloadServiceComponentFactoryProvider;

    public Provider applicationProvider;

    public Provider<AppAssetsManager> appAssetsManagerProvider;

    /**
     * Yields a BillingManager; DownloadListFragmentComponent injects it lazily as analytics and
     * MoreTabFragmentComponent as iabManager.
     */
    public Provider<BillingManager> networkConfigProvider;

    /**
     * Yields the RewardAdManager once initialize has set its delegate; apiServiceProvider,
     * rewardProfileViewModelProvider, inject and the MainActivity, DownloadListFragment and
     * MoreTabFragment injectors all hold this one object.
     */
    public DelegateFactory<RewardAdManager> delegateFactory;

    public Provider<AppAdSettings> apiServiceProvider;

    /**
     * Yields AdSettings; seven providers in initialize take it, as do MoreTabFragmentComponent's
     * MenuManager and MainActivityComponent's requestLoggerProvider.
     */
    public Provider<AdSettings> httpClientModuleProvider;

    public Provider<InterstitialAds> cacheProvider;

    public Provider<AdLoader2> sessionStoreProvider;

    public Provider<BannerAds> loggerProvider;

    public Provider<AdCacheController> timeoutPolicyProvider;

    public Provider<AdCacheController> retryPolicyProvider;

    public Provider<AdCacheController> downloadManagerProvider;

    public Provider<AdController> downloadRepositoryProvider;

    public Provider<AdManager> downloadQueueProvider;

    public Provider<Gson> gsonProvider;

    /**
     * Not wrapped in DoubleCheck; feeds the network change monitor and is handed to
     * MoreTabFragment as navigator.
     */
    public FileHelperFactory fileHelperProvider;

    public ProviderFactory downloadsDirSourceProvider;

    /**
     * Unscoped; passed as a provider to MainApplication and AutoDownloadService as
     * socialInteractor, and lazily to each DownloadPresenter.
     */
    public DownloadsDirFactory downloadsDirProvider;

    /**
     * Taken by the HTTP client, prefs wrapper, download list view model and request logger
     * providers, and handed to the application, the service, MainActivity, DownloadListFragment
     * and each DownloadPresenter.
     */
    public Provider<SharedPreferences> sharedPreferencesProvider;

    /**
     * Yields the OkHttpClient; six providers below receive this same DoubleCheck-wrapped provider.
     */
    public Provider<OkHttpClient> settingsProvider;

    public Provider<ConfigApi> rewardProvider;

    public Provider<DataUtils> clockProvider;

    public Provider<ScrapeDeps> rewardRepositoryProvider;

    public Provider<AppConfigRepository> profileProvider;

    /**
     * Scheduler built from threadModuleParam; rewardManager and several repository factories take
     * it, while accountRepositoryProvider is a second, separate Scheduler binding.
     */
    public Provider<Scheduler> accountProvider;

    public Provider<PostExecutionThread> tokenSourceProvider;

    /**
     * Built by CoreSwitchProvider over tokenSourceProvider, which nothing else uses; the scraper,
     * analytics and reward factories take this one.
     */
    public Provider<PostExecutionThread> tokenStoreProvider;

    public AnalyticsFactory analyticsProvider;

    public Provider<AppConfigHolder> userInfoProvider;

    public CoreFactory apiSourceProvider;

    /**
     * Unscoped; downloadPresenter casts each value it yields to DownloadManagerApi, and
     * DownloadListFragment and the download list view model factory also take it.
     */
    public ApiProvider apiClientProvider;

    public Provider<ErrorReport> providesViewModelKeyProvider;

    public Provider<PinterestMediaMapper> prefsWrapperProvider;

    public Provider<WebViewResultMapper> dataMapperProvider;

    public Provider<PinterestService> moreMenuProvider;

    public Provider<ApiService> moreAppListProvider;

    public Provider<InstagramMediaApi> menuFormatterProvider;

    public Provider<InstagramMediaMapper> configParserProvider;

    public Provider<MediaRepository> configRepositoryProvider;

    public Provider<InstagramService> rewardFormatter;

    public Provider<ScraperDeps> downloadStateProvider;

    public Provider<MediaFileRepository> downloadStatusProvider;

    public Provider<MediaUrlResolver> downloadAdProvider;

    public Provider<TwitchClipMediaResolver> downloadTaskProvider;

    public Provider<TwitchAuthApi> fileInfoProvider;

    public Provider<TwitchVideoApi> assetsProvider;

    public Provider<AppFlavor> appStateProvider;

    public Provider<TwitchScraperHub> appProvider;

    public Provider<TwitchMediaResolver> userProfileProvider;

    public Provider<PayloadProvider> downloadApiProvider;

    public Provider<PinterestDependencies> mainProfileProvider;

    /**
     * The SocialService that rewardManager resolves on each call; built over mainProfileProvider.
     */
    public Provider<SocialService> purchaseProvider;

    public Provider<Scheduler> accountRepositoryProvider;

    public DownloadsDirFactory storageFactory;

    public DownloadListViewModelFactory downloadListViewModelProvider;

    public CoreFactory rewardProfileViewModelProvider;

    /**
     * Raw provider that always returns the five-entry view model map assembled at the end of
     * initialize.
     */
    public Provider viewModelFactoryProvider;

    /**
     * Yields the ViewModelFactory injected as vmFactory into MainActivity and the fragments; built
     * once over the map.
     */
    public Provider<ViewModelFactory> bindViewModelProvider;

    /**
     * All wiring happens here, so every provider field is set before inject or any accessor can
     * run; a null applicationParam makes construction throw.
     */
    public AppComponent(ThreadModule threadModuleParam, ListFactory mainActivityModuleParam, DelayedExecutor appModuleParam, Application applicationParam) {
        this.appModule = appModuleParam;
        this.application = applicationParam;
        initialize(threadModuleParam, mainActivityModuleParam, appModuleParam, applicationParam);
    }

    private void initialize(final ThreadModule threadModuleParam, final ListFactory mainActivityModuleParam, final DelayedExecutor appModuleParam, final Application applicationParam) {


        this.mainActivityComponentFactoryProvider = new MainActivityComponentFactoryProvider(this);


        this.autoDownloadServiceComponentFactoryProvider = new AutoDownloadServiceComponentFactoryProvider(this);


        // Checked before any provider is built, so a null application fails here rather than on a
        // later get().
        Objects.requireNonNull(applicationParam, "instance cannot be null");
        this.applicationProvider = InstanceFactory.create(applicationParam);


        this.appAssetsManagerProvider = DoubleCheck.provider(InstanceFactory.create(AppAssetsManager.INSTANCE));


        this.networkConfigProvider = DoubleCheck.provider(new PrefsFactory(applicationProvider, 2));


        // Created empty so apiServiceProvider can capture it now: the object it forwards to needs
        // downloadQueueProvider, which reaches apiServiceProvider again through
        // httpClientModuleProvider.
        this.delegateFactory = new DelegateFactory<>();


        this.apiServiceProvider =
                DoubleCheck.provider(
                        new ApiProvider(
                                networkConfigProvider,
                                delegateFactory));


        // Built over apiServiceProvider, so every ad provider from here to downloadManagerProvider
        // depends on it.
        this.httpClientModuleProvider =
                DoubleCheck.provider(new CoreSwitchProvider(mainActivityModuleParam, apiServiceProvider, 0));


        this.cacheProvider = DoubleCheck.provider(new AdAndContextProvider(mainActivityModuleParam, httpClientModuleProvider));


        this.sessionStoreProvider =
                DoubleCheck.provider(new AdConfigProvider(mainActivityModuleParam, httpClientModuleProvider));


        this.loggerProvider = DoubleCheck.provider(new AdSettingsSwitchProvider(mainActivityModuleParam, httpClientModuleProvider));


        this.timeoutPolicyProvider =
                DoubleCheck.provider(new AdSettingsProvider(mainActivityModuleParam, httpClientModuleProvider));


        this.retryPolicyProvider =
                DoubleCheck.provider(new ApiProvider(mainActivityModuleParam, httpClientModuleProvider, 1));


        this.downloadManagerProvider =
                DoubleCheck.provider(new ServiceSelectorProvider(mainActivityModuleParam, httpClientModuleProvider, 0));


        // Takes the eight providers assigned above; a factory receives field values when it is
        // constructed, so a provider assigned later would reach it as null, which is why this
        // order must hold.
        this.downloadRepositoryProvider =
                DoubleCheck.provider(
                        new DownloadRepositoryFactory(
                                appAssetsManagerProvider,
                                cacheProvider,
                                sessionStoreProvider,
                                loggerProvider,
                                timeoutPolicyProvider,
                                retryPolicyProvider,
                                downloadManagerProvider,
                                httpClientModuleProvider));


        // Completes the chain the network change monitor needs; only after this line can the
        // delegate be built.
        this.downloadQueueProvider =
                DoubleCheck.provider(new ManagerFactory(mainActivityModuleParam, downloadRepositoryProvider));


        this.gsonProvider = DoubleCheck.provider(new CoreFactory(appModuleParam, 3));


        this.fileHelperProvider = new FileHelperFactory(applicationProvider, 0);


        // Kept in a local, so delegateFactory is the only path to it; it takes the AdManager
        // chain, gson, assets and the file helper.
        Provider networkChangeMonitorProvider =
                DoubleCheck.provider(
                        new NetworkChangeMonitorFactory(
                                applicationProvider, downloadQueueProvider, gsonProvider, appAssetsManagerProvider, fileHelperProvider));
        // A delegate may only be set once.
        // Must happen before the first get() on apiServiceProvider, on anything built on it, or on
        // delegateFactory itself in inject.
        DelegateFactory.setDelegate(delegateFactory, networkChangeMonitorProvider);


        // Neither this nor downloadsDirProvider is DoubleCheck-wrapped, so each get() goes
        // straight to the factory.
        this.downloadsDirSourceProvider = new ProviderFactory(applicationProvider, 1);


        this.downloadsDirProvider = new DownloadsDirFactory(appModuleParam, applicationProvider, downloadsDirSourceProvider);


        // Assigned before settingsProvider because HttpClientProvider takes it.
        this.sharedPreferencesProvider =
                DoubleCheck.provider(new CoreSwitchProvider(appModuleParam, applicationProvider, 2));


        this.settingsProvider =
                DoubleCheck.provider(
                        new HttpClientProvider(appModuleParam, applicationProvider, sharedPreferencesProvider));


        // Static server API over the shared client and gson; rewardRepositoryProvider and then
        // profileProvider build on it.
        this.rewardProvider =
                DoubleCheck.provider(new StaticServerApiProvider(appModuleParam, settingsProvider, gsonProvider, (Provider) appAssetsManagerProvider));


        // Wraps a singleton holder; the repository and scraper factories below take it.
        this.clockProvider = DoubleCheck.provider(InstanceProvider.SingletonHolder.INSTANCE);


        this.rewardRepositoryProvider =
                DoubleCheck.provider(new DownloadsDirFactory(applicationProvider, rewardProvider, clockProvider, 1));


        this.profileProvider =
                DoubleCheck.provider(new PrefsFactory(rewardRepositoryProvider, 1));


        this.accountProvider = DoubleCheck.provider(new IoSchedulerProvider(threadModuleParam, 0));


        this.tokenSourceProvider = DoubleCheck.provider(TokenSourceFactory.InstanceHolder.INSTANCE);


        this.tokenStoreProvider =
                DoubleCheck.provider(new CoreSwitchProvider(threadModuleParam, tokenSourceProvider, 1));


        // Unscoped, but its only user, userInfoProvider, is DoubleCheck-wrapped, so the
        // AppConfigHolder is built once.
        this.analyticsProvider = new AnalyticsFactory(accountProvider, tokenStoreProvider, profileProvider);


        this.userInfoProvider =
                DoubleCheck.provider(new AdAndContextProvider(applicationProvider, analyticsProvider));


        // apiSourceProvider feeds only apiClientProvider, and neither is DoubleCheck-wrapped.
        this.apiSourceProvider = new CoreFactory(applicationProvider, 0);


        this.apiClientProvider = new ApiProvider(appModuleParam, apiSourceProvider, 2);


        this.providesViewModelKeyProvider =
                DoubleCheck.provider(ViewModelKeyFactory.InstanceHolder.INSTANCE);


        this.prefsWrapperProvider =
                DoubleCheck.provider(new PrefsFactory(sharedPreferencesProvider, 0));


        this.dataMapperProvider = DoubleCheck.provider(DataMapperFactory.InstanceHolder.INSTANCE);


        // Nine providers go in, and each must already be assigned, which is why the prefs wrapper
        // and data mapper come directly before.
        this.moreMenuProvider =
                DoubleCheck.provider(
                        new PinterestServiceFactory(
                                applicationProvider, gsonProvider, settingsProvider, prefsWrapperProvider, dataMapperProvider, accountProvider, tokenStoreProvider, clockProvider, providesViewModelKeyProvider));


        this.moreAppListProvider =
                DoubleCheck.provider(new FileHelperFactory(moreMenuProvider, 1));


        // The Instagram path runs menuFormatterProvider, configParserProvider,
        // configRepositoryProvider and rewardFormatter, each later step taking the earlier ones.
        this.menuFormatterProvider =
                DoubleCheck.provider(new InstagramApiProvider(appModuleParam, settingsProvider, gsonProvider));


        this.configParserProvider = DoubleCheck.provider(ConfigParserFactory.InstanceHolder.INSTANCE);


        this.configRepositoryProvider =
                DoubleCheck.provider(
                        new WebServiceFactory(
                                applicationProvider,
                                menuFormatterProvider,
                                configParserProvider,
                                tokenStoreProvider,
                                dataMapperProvider,
                                clockProvider));


        this.rewardFormatter =
                DoubleCheck.provider(new ConfigUseCaseFactory(configRepositoryProvider));


        // A second chain, downloadStateProvider to downloadStatusProvider, which is not given
        // settingsProvider.
        this.downloadStateProvider =
                DoubleCheck.provider(
                        new InstagramApiProvider(
                                applicationProvider,
                                tokenStoreProvider,
                                clockProvider));


        this.downloadStatusProvider =
                DoubleCheck.provider(new DownloadStateUseCaseFactory(downloadStateProvider));


        // downloadAdProvider and downloadTaskProvider form a third chain, also without
        // settingsProvider.
        this.downloadAdProvider =
                DoubleCheck.provider(new TwitchApiProvider(applicationProvider, tokenStoreProvider, clockProvider));


        this.downloadTaskProvider =
                DoubleCheck.provider(new CoreFactory(downloadAdProvider, 2));


        // The Twitch API pair takes the shared client and gson; appProvider combines them with the
        // app flavor and the common scraper inputs.
        this.fileInfoProvider =
                DoubleCheck.provider(new TwitchOAuthApiProvider(appModuleParam, settingsProvider, gsonProvider));


        this.assetsProvider =
                DoubleCheck.provider(new TwitchApiProvider(appModuleParam, settingsProvider, gsonProvider));


        this.appStateProvider = DoubleCheck.provider(AppStateFactory.InstanceHolder.INSTANCE);


        this.appProvider =
                DoubleCheck.provider(
                        new ServiceFactory(
                                applicationProvider,
                                tokenStoreProvider,
                                clockProvider,
                                dataMapperProvider,
                                fileInfoProvider,
                                assetsProvider,
                                appStateProvider));


        this.userProfileProvider =
                DoubleCheck.provider(new ProviderFactory(appProvider, 2));


        // downloadApiProvider feeds mainProfileProvider, which in turn feeds purchaseProvider, the
        // SocialService used by rewardManager.
        this.downloadApiProvider =
                DoubleCheck.provider(new ServiceSelectorProvider(appModuleParam, applicationProvider, 1));


        this.mainProfileProvider =
                DoubleCheck.provider(
                        new MediaServiceFactory(
                                applicationProvider, settingsProvider, tokenStoreProvider, clockProvider, dataMapperProvider, downloadApiProvider));


        this.purchaseProvider =
                DoubleCheck.provider(new IoSchedulerProvider(mainProfileProvider, 1));


        // A Scheduler separate from accountProvider; only storageFactory takes it.
        this.accountRepositoryProvider =
                DoubleCheck.provider(new PrefsFactory(threadModuleParam, 3));


        this.storageFactory =
                new DownloadsDirFactory(accountRepositoryProvider, tokenStoreProvider, applicationProvider, 0);


        // Not DoubleCheck-wrapped: the view model map holds this factory as it is, with no caching
        // added.
        this.downloadListViewModelProvider =
                new DownloadListViewModelFactory(sharedPreferencesProvider, applicationProvider, storageFactory, apiClientProvider);


        // Takes delegateFactory, which by this point has its delegate.
        this.rewardProfileViewModelProvider = new CoreFactory(delegateFactory, 1);


        // Linked map sized for five entries, keyed by ViewModel class and kept in insertion order.
        AbstractMap map = DaggerCollections.newLinkedHashMapWithExpectedSize(5);
        map.put(MoreMenuViewModel.class, MoreMenuViewModelFactory.InstanceHolder.INSTANCE);
        map.put(MoreAppListViewModel.class, MoreAppListViewModelFactory.InstanceHolder.INSTANCE);
        // The two entries built in this method are checked for null first, so a missing factory
        // fails here with the message provider.
        Objects.requireNonNull(downloadListViewModelProvider, "provider");
        map.put(DownloadListViewModel.class, downloadListViewModelProvider);
        map.put(FileInfoListViewModel.class, FileInfoListViewModelFactory.InstanceHolder.INSTANCE);
        Objects.requireNonNull(rewardProfileViewModelProvider, "provider");
        map.put(RewardProfileViewModel.class, rewardProfileViewModelProvider);
        // InstanceFactory returns this same map on every get(); bindViewModelProvider below is its
        // only user.
        this.viewModelFactoryProvider = InstanceFactory.create(map);


        this.bindViewModelProvider =
                DoubleCheck.provider(new ProviderFactory(viewModelFactoryProvider, 0));

    }

    /**
     * This injector covers only MainActivity and AutoDownloadService; fragments use
     * MainActivityComponent.dispatchingInjector.
     */
    @Override
    public final void inject(MainApplication mainApplication) {
        MainActivityComponentFactoryProvider mainActivityFactoryProvider = mainActivityComponentFactoryProvider;
        AutoDownloadServiceComponentFactoryProvider autoDownloadServiceFactoryProvider = autoDownloadServiceComponentFactoryProvider;
        // The map holds two class and provider pairs.
        ImmutableMap injectorFactories = ImmutableMap.of(
                MainActivity.class, mainActivityFactoryProvider, AutoDownloadService.class, autoDownloadServiceFactoryProvider);
        // The string-keyed map is empty, so the injector dispatches by class alone; injecting an
        // instance of any other class throws.
        DaggerApplication_MembersInjector.injectAndroidInjector(mainApplication, DispatchingAndroidInjector_Factory.newInstance(injectorFactories, ImmutableMap.of()));
        // A new Downloader on each call, built from the stored application.
        Downloader downloader = new Downloader(application);
        // Runs after the Downloader is built and before the fields below are assigned, so a null
        // appModule leaves them unset.
        Objects.requireNonNull(appModule);
        mainApplication.downloader = downloader;
        // delegateFactory.get() runs now rather than lazily, so the delegate set in initialize
        // must already be in place. The cast fails if it yields anything other than a
        // RewardAdManager.
        mainApplication.rewardAdManager = (RewardAdManager) delegateFactory.get();
        // Resolved now; preferences and socialInteractor below are handed over as providers and
        // resolve only when the application calls get().
        mainApplication.adAssets = appAssetsManagerProvider.get();
        mainApplication.socialInteractor = downloadsDirProvider;
        mainApplication.preferences = sharedPreferencesProvider;
    }

    /** The app's ad manager (AdController), one for the app. */
    public final AdManager adManager() {
        // The first call builds the whole ad chain, including apiServiceProvider over
        // delegateFactory; later calls return the cached AdManager.
        return downloadQueueProvider.get();
    }

    /**
     * A new add-download presenter on every call, with its own download service client; the
     * preferences and the content source resolve on first use.
     */
    public final DownloadPresenter downloadPresenter() {
        // apiClientProvider is unscoped, so this component keeps no client between calls; a value
        // of another type fails the cast with ClassCastException.
        DownloadManagerApi client = (DownloadManagerApi) apiClientProvider.get();
        client.reconnect();
        return new DownloadPresenter(application, DoubleCheck.lazy(sharedPreferencesProvider),
                DoubleCheck.lazy(downloadsDirProvider), client);
    }

    /**
     * A new RewardManager on every call; the scheduler, execution thread and SocialService come
     * from DoubleCheck-wrapped providers, so each call passes the same three instances.
     */
    public final RewardManager rewardManager() {
        return new RewardManager(
                application,
                accountProvider.get(),
                tokenStoreProvider.get(),
                purchaseProvider.get());
    }
}
