package app.di;

import android.app.Application;
import android.content.SharedPreferences;

import accounts.Account;

import analytics.AnalyticsFactory;

import api.ApiProvider;
import app.social.service.ApiService;
import api.DownloadRepository;
import api.DownloadRepositoryFactory;

import appstate.AppState;
import appstate.AppStateFactory;

import assets.AppAssetsManagerFactory;

import com.code.app.MainApplication;
import com.code.app.view.download.AutoDownloadService;
import com.code.app.view.download.DownloadListViewModel;
import com.code.app.view.download.filelist.FileInfoListViewModel;
import com.code.app.view.main.MainActivity;
import com.code.app.view.main.reward.RewardProfileViewModel;
import com.code.app.view.main.utils.AppAssetsManager;
import com.code.app.view.more.MoreMenuViewModel;
import com.code.app.view.more.apps.MoreAppListViewModel;
import com.google.common.collect.o0_2;
import com.google.gson.Gson;

import common.ListFactory;

import config.NetworkConfig;

import core.CoreFactory;
import core.DebugUtils;

import downloads.DownloadController;
import app.download.DownloadListViewModelFactory;

import factories.DelegateProvider;
import app.download.provider.InstanceProvider;
import factories.ProviderMap;
import factories.Providers;

import files.FileHelperFactory;

import filelist.FileInfoListViewModelFactory;

import http.DownloadQueue;
import http.HttpClientModule;

import injectors.DispatchingInjector;

import java.util.AbstractMap;
import java.util.Objects;

import modules.AppModule;

import moreapps.MoreAppListViewModelFactory;

import moremenu.MoreMenuViewModelFactory;

import netmonitor.NetworkChangeMonitor;
import netmonitor.NetworkChangeMonitorFactory;

import permissions.PermissionsHandler;
import permissions.PermissionsHandlerFactory;

import policies.Cache;
import policies.RequestLogger;
import policies.RequestPolicy;
import policies.SessionStore;

import prefs.ConfigParser;
import prefs.ConfigParserFactory;
import prefs.DataMapper;
import prefs.DataMapperFactory;
import prefs.PrefsFactory;
import prefs.PrefsWrapper;

import providers.AccountFactory;
import providers.CacheFactory;
import providers.DownloadAdFactory;
import providers.DownloadManagerFactory;
import providers.DownloadQueueFactory;
import providers.FileInfoFactory;
import providers.HttpClientModuleFactory;
import providers.LoggerFactory;
import providers.MenuFormatterFactory;
import providers.RewardFactory;
import providers.SessionStoreFactory;
import providers.SettingsFactory;
import providers.TimeoutPolicyFactory;

import provision.Provider;

import remote.AssetsApi;
import remote.DownloadApi;
import remote.FileInfoApi;
import remote.MenuFormatter;
import remote.RewardApi;

import repository.AppRepository;
import repository.AppRepositoryFactory;
import repository.ConfigRepository;
import repository.ConfigRepositoryFactory;
import repository.DownloadAdRepository;
import repository.DownloadStateRepository;
import repository.MainProfileRepository;
import repository.MainProfileRepositoryFactory;
import repository.MoreMenuRepository;
import repository.MoreMenuRepositoryFactory;
import repository.RewardRepository;

import rewards.RewardManager;

import session.Clock;
import session.ClockFactory;
import session.UserInfoManager;

import settings.Settings;

import storage.DownloadsDirFactory;

import tokens.TokenSource;
import tokens.TokenSourceFactory;
import tokens.TokenStore;

import usecases.AppUseCase;
import usecases.ConfigUseCase;
import usecases.ConfigUseCaseFactory;
import usecases.DownloadAdUseCase;
import usecases.DownloadStateUseCase;
import usecases.DownloadStateUseCaseFactory;
import usecases.MainProfileUseCase;
import usecases.MoreAppListUseCase;
import usecases.ProfileUseCase;

import util.Maps;

import app.inject.ViewModelFactory;
import viewmodel.ViewModelFactorySource;

import viewmodelkeys.ViewModelKey;
import viewmodelkeys.ViewModelKeyFactory;

/**
 * Application-wide graph. Every provider is built once in initialize, in dependency order, and the
 * child components read these fields directly rather than keeping copies.
 */
public final class AppComponent implements MainApplicationComponent {
    /**
     * Always this instance, so factory providers that pass appComponent.appComponent hand over
     * this same component.
     */
    public final AppComponent appComponent = this;

    public final AppModule appModule;

    public final Application application;

    public MainActivityComponentFactoryProvider mainActivityComponentFactoryProvider;

    public AutoDownloadServiceComponentFactoryProvider autoDownloadServiceComponentFactoryProvider;

    public InstanceProvider applicationProvider;

    public Provider<AppAssetsManager> appAssetsManagerProvider;

    public Provider<NetworkConfig> networkConfigProvider;

    public DelegateProvider delegateFactory;

    public Provider<ApiService> apiServiceProvider;

    public Provider<HttpClientModule> httpClientModuleProvider;

    public Provider<Cache> cacheProvider;

    public Provider<SessionStore> sessionStoreProvider;

    public Provider<RequestLogger> loggerProvider;

    public Provider<RequestPolicy> timeoutPolicyProvider;

    public Provider<RequestPolicy> retryPolicyProvider;

    public Provider<RequestPolicy> downloadManagerProvider;

    public Provider<DownloadRepository> downloadRepositoryProvider;

    public Provider<DownloadQueue> downloadQueueProvider;

    public Provider<Gson> gsonProvider;

    public FileHelperFactory fileHelperProvider;

    public ViewModelFactorySource downloadsDirSourceProvider;

    public DownloadsDirFactory downloadsDirProvider;

    public Provider<SharedPreferences> sharedPreferencesProvider;

    public Provider<Settings> settingsProvider;

    public Provider<RewardApi> rewardProvider;

    public Provider<Clock> clockProvider;

    public Provider<RewardRepository> rewardRepositoryProvider;

    public Provider<ProfileUseCase> profileProvider;

    public Provider<Account> accountProvider;

    public Provider<TokenSource> tokenSourceProvider;

    public Provider<TokenStore> tokenStoreProvider;

    public AnalyticsFactory analyticsProvider;

    public Provider<UserInfoManager> userInfoProvider;

    public CoreFactory apiSourceProvider;

    public ApiProvider apiClientProvider;

    public Provider<ViewModelKey> providesViewModelKeyProvider;

    public Provider<PrefsWrapper> prefsWrapperProvider;

    public Provider<DataMapper> dataMapperProvider;

    public Provider<MoreMenuRepository> moreMenuProvider;

    public Provider<MoreAppListUseCase> moreAppListProvider;

    public Provider<MenuFormatter> menuFormatterProvider;

    public Provider<ConfigParser> configParserProvider;

    public Provider<ConfigRepository> configRepositoryProvider;

    public Provider<ConfigUseCase> configUseCaseProvider;

    public Provider<DownloadStateRepository> downloadStateProvider;

    public Provider<DownloadStateUseCase> downloadStateUseCaseProvider;

    public Provider<DownloadAdRepository> downloadAdProvider;

    public Provider<DownloadAdUseCase> useCaseProvider;

    public Provider<FileInfoApi> fileInfoProvider;

    public Provider<AssetsApi> assetsProvider;

    public Provider<AppState> appStateProvider;

    public Provider<AppRepository> appProvider;

    public Provider<AppUseCase> appUseCaseProvider;

    public Provider<DownloadApi> downloadApiProvider;

    public Provider<MainProfileRepository> mainProfileProvider;

    public Provider<MainProfileUseCase> mainProfileUseCaseProvider;

    public Provider<Account> accountRepositoryProvider;

    public DownloadsDirFactory storageFactory;

    public DownloadListViewModelFactory downloadListViewModelProvider;

    public CoreFactory rewardProfileViewModelProvider;

    public ProviderMap viewModelFactoryProvider;

    public Provider<ViewModelFactory> bindViewModelProvider;

    public Provider<PermissionsHandler> permissionsProvider;

    /**
     * appModule and application are stored for inject, downloadController and rewardManager;
     * initialize works from the parameters instead.
     */
    public AppComponent(com.google.gson.internal.h_2 accountModuleParam, ListFactory mainActivityModuleParam, AppModule appModuleParam, Application applicationParam) {
        this.appModule = appModuleParam;
        this.application = applicationParam;
        initialize(accountModuleParam, mainActivityModuleParam, appModuleParam, applicationParam);
    }

    /**
     * Order matters: each provider is built from fields assigned above it, and a field read before
     * its assignment is still null and is passed on as null. Nothing here calls get(), so nothing
     * is resolved until the constructor has returned.
     */
    private void initialize(final com.google.gson.internal.h_2 accountModuleParam, final ListFactory mainActivityModuleParam, final AppModule appModuleParam, final Application applicationParam) {


        this.mainActivityComponentFactoryProvider = new MainActivityComponentFactoryProvider(this);


        this.autoDownloadServiceComponentFactoryProvider = new AutoDownloadServiceComponentFactoryProvider(this);


        // Fails fast on a null application with this message instead of giving every dependent
        // factory an empty instance provider.
        Objects.requireNonNull(applicationParam, "instance cannot be null");
        this.applicationProvider = new InstanceProvider<>(applicationParam);


        this.appAssetsManagerProvider = Providers.scoped(AppAssetsManagerFactory.InstanceHolder.INSTANCE);


        this.networkConfigProvider = Providers.scoped(new PrefsFactory(applicationProvider, 2));


        // Created empty because apiServiceProvider needs it before the network change monitor
        // exists. The monitor itself depends on apiServiceProvider through httpClientModule,
        // downloadRepository and downloadQueue. The delegate is filled in further down.
        this.delegateFactory = new DelegateProvider<>();


        // Any get() on this provider chain before the assignment below would meet a delegate that
        // is still null. That assignment must stay inside initialize.
        this.apiServiceProvider =
                Providers.scoped(
                        new ApiProvider(
                                networkConfigProvider,
                                delegateFactory));


        // HttpClientModuleFactory is also used with 2 and 1 for sharedPreferencesProvider and
        // tokenStoreProvider, with other inputs. Keep each trailing number with its own field.
        this.httpClientModuleProvider =
                Providers.scoped(new HttpClientModuleFactory(mainActivityModuleParam, apiServiceProvider, 0));


        // Cache, session store, logger, both policies and the download manager all build on
        // httpClientModuleProvider, so each must come after it.
        this.cacheProvider = Providers.scoped(new CacheFactory(mainActivityModuleParam, httpClientModuleProvider));


        this.sessionStoreProvider =
                Providers.scoped(new SessionStoreFactory(mainActivityModuleParam, httpClientModuleProvider));


        this.loggerProvider = Providers.scoped(new LoggerFactory(mainActivityModuleParam, httpClientModuleProvider));


        this.timeoutPolicyProvider =
                Providers.scoped(new TimeoutPolicyFactory(mainActivityModuleParam, httpClientModuleProvider));


        // ApiProvider is reused here with the module and a trailing 1, not with the network config
        // and delegate that apiServiceProvider gets.
        this.retryPolicyProvider =
                Providers.scoped(new ApiProvider(mainActivityModuleParam, httpClientModuleProvider, 1));


        this.downloadManagerProvider =
                Providers.scoped(new DownloadManagerFactory(mainActivityModuleParam, httpClientModuleProvider, 0));


        // Takes eight providers, all assigned above. Moving this line higher passes null for any
        // that are not set yet.
        this.downloadRepositoryProvider =
                Providers.scoped(
                        new DownloadRepositoryFactory(
                                appAssetsManagerProvider,
                                cacheProvider,
                                sessionStoreProvider,
                                loggerProvider,
                                timeoutPolicyProvider,
                                retryPolicyProvider,
                                downloadManagerProvider,
                                httpClientModuleProvider));


        this.downloadQueueProvider =
                Providers.scoped(new DownloadQueueFactory(mainActivityModuleParam, downloadRepositoryProvider));


        this.gsonProvider = Providers.scoped(new CoreFactory(appModuleParam, 3));


        // Not wrapped in Providers.scoped, unlike most neighbours. It goes both to
        // NetworkChangeMonitorFactory and straight to consumers.
        this.fileHelperProvider = new FileHelperFactory(applicationProvider, 0);


        // Raw Provider type: the delegate returns whatever this yields, and inject casts that to
        // NetworkChangeMonitor.
        Provider networkChangeMonitorProvider =
                Providers.scoped(
                        new NetworkChangeMonitorFactory(
                                applicationProvider, downloadQueueProvider, gsonProvider, appAssetsManagerProvider, fileHelperProvider));
        // A delegate may only be set once.
        if (delegateFactory.delegate != null) {
            throw new IllegalStateException();
        }
        // Must happen before the first get() on apiServiceProvider, on anything built on it, or on
        // delegateFactory itself in inject.
        delegateFactory.delegate = networkChangeMonitorProvider;


        this.downloadsDirSourceProvider = new ViewModelFactorySource(applicationProvider, 1);


        // Unscoped. MainApplication, AutoDownloadService and DownloadController all read it
        // through Providers.lazy.
        this.downloadsDirProvider = new DownloadsDirFactory(appModuleParam, applicationProvider, downloadsDirSourceProvider);


        this.sharedPreferencesProvider =
                Providers.scoped(new HttpClientModuleFactory(appModuleParam, applicationProvider, 2));


        this.settingsProvider =
                Providers.scoped(
                        new SettingsFactory(appModuleParam, applicationProvider, sharedPreferencesProvider));


        this.rewardProvider =
                Providers.scoped(new RewardFactory(appModuleParam, settingsProvider, gsonProvider, appAssetsManagerProvider));


        this.clockProvider = Providers.scoped(ClockFactory.InstanceHolder.INSTANCE);


        // Same DownloadsDirFactory class that builds downloadsDirProvider and storageFactory, told
        // apart here by its inputs and the trailing 1.
        this.rewardRepositoryProvider =
                Providers.scoped(new DownloadsDirFactory(applicationProvider, rewardProvider, clockProvider, 1));


        // PrefsFactory also backs networkConfigProvider, prefsWrapperProvider and
        // accountRepositoryProvider, each with its own input and trailing number.
        this.profileProvider =
                Providers.scoped(new PrefsFactory(rewardRepositoryProvider, 1));


        this.accountProvider = Providers.scoped(new AccountFactory(accountModuleParam, 0));


        this.tokenSourceProvider = Providers.scoped(TokenSourceFactory.InstanceHolder.INSTANCE);


        this.tokenStoreProvider =
                Providers.scoped(new HttpClientModuleFactory(accountModuleParam, tokenSourceProvider, 1));


        // Left unscoped; userInfoProvider below wraps it together with the application.
        this.analyticsProvider = new AnalyticsFactory(accountProvider, tokenStoreProvider, profileProvider);


        this.userInfoProvider =
                Providers.scoped(new CacheFactory(applicationProvider, analyticsProvider));


        this.apiSourceProvider = new CoreFactory(applicationProvider, 0);


        // Unscoped. downloadListViewModelProvider uses it, and DownloadController reads it through
        // Providers.lazy.
        this.apiClientProvider = new ApiProvider(appModuleParam, apiSourceProvider, 2);


        this.providesViewModelKeyProvider =
                Providers.scoped(ViewModelKeyFactory.InstanceHolder.INSTANCE);


        this.prefsWrapperProvider =
                Providers.scoped(new PrefsFactory(sharedPreferencesProvider, 0));


        this.dataMapperProvider = Providers.scoped(DataMapperFactory.InstanceHolder.INSTANCE);


        // Takes nine providers, all assigned above; moreAppListProvider depends on this one.
        this.moreMenuProvider =
                Providers.scoped(
                        new MoreMenuRepositoryFactory(
                                applicationProvider, gsonProvider, settingsProvider, prefsWrapperProvider, dataMapperProvider, accountProvider, tokenStoreProvider, clockProvider, providesViewModelKeyProvider));


        this.moreAppListProvider =
                Providers.scoped(new FileHelperFactory(moreMenuProvider, 1));


        this.menuFormatterProvider =
                Providers.scoped(new MenuFormatterFactory(appModuleParam, settingsProvider, gsonProvider));


        this.configParserProvider = Providers.scoped(ConfigParserFactory.InstanceHolder.INSTANCE);


        this.configRepositoryProvider =
                Providers.scoped(
                        new ConfigRepositoryFactory(
                                applicationProvider,
                                menuFormatterProvider,
                                configParserProvider,
                                tokenStoreProvider,
                                dataMapperProvider,
                                clockProvider));


        this.configUseCaseProvider =
                Providers.scoped(new ConfigUseCaseFactory(configRepositoryProvider));


        this.downloadStateProvider =
                Providers.scoped(
                        new MenuFormatterFactory(
                                applicationProvider,
                                tokenStoreProvider,
                                clockProvider));


        this.downloadStateUseCaseProvider =
                Providers.scoped(new DownloadStateUseCaseFactory(downloadStateProvider));


        this.downloadAdProvider =
                Providers.scoped(new DownloadAdFactory(applicationProvider, tokenStoreProvider, clockProvider));


        this.useCaseProvider =
                Providers.scoped(new CoreFactory(downloadAdProvider, 2));


        this.fileInfoProvider =
                Providers.scoped(new FileInfoFactory(appModuleParam, settingsProvider, gsonProvider));


        this.assetsProvider =
                Providers.scoped(new DownloadAdFactory(appModuleParam, settingsProvider, gsonProvider));


        this.appStateProvider = Providers.scoped(AppStateFactory.InstanceHolder.INSTANCE);


        this.appProvider =
                Providers.scoped(
                        new AppRepositoryFactory(
                                applicationProvider,
                                tokenStoreProvider,
                                clockProvider,
                                dataMapperProvider,
                                fileInfoProvider,
                                assetsProvider,
                                appStateProvider));


        this.appUseCaseProvider =
                Providers.scoped(new ViewModelFactorySource(appProvider, 2));


        this.downloadApiProvider =
                Providers.scoped(new DownloadManagerFactory(appModuleParam, applicationProvider, 1));


        this.mainProfileProvider =
                Providers.scoped(
                        new MainProfileRepositoryFactory(
                                applicationProvider, settingsProvider, tokenStoreProvider, clockProvider, dataMapperProvider, downloadApiProvider));


        this.mainProfileUseCaseProvider =
                Providers.scoped(new AccountFactory(mainProfileProvider, 1));


        // A second Account binding, separate from accountProvider, built from the account module
        // parameter.
        this.accountRepositoryProvider =
                Providers.scoped(new PrefsFactory(accountModuleParam, 3));


        // Unscoped, with a trailing 0 and a different argument order from the other
        // DownloadsDirFactory uses.
        this.storageFactory =
                new DownloadsDirFactory(accountRepositoryProvider, tokenStoreProvider, applicationProvider, 0);


        this.downloadListViewModelProvider =
                new DownloadListViewModelFactory(sharedPreferencesProvider, applicationProvider, storageFactory, apiClientProvider);


        // Built on delegateFactory, so it too relies on the delegate assigned above.
        this.rewardProfileViewModelProvider = new CoreFactory(delegateFactory, 1);


        // The 5 matches the five view model classes put below, each keyed by its own class.
        AbstractMap map = Maps.newMap(5);
        map.put(MoreMenuViewModel.class, MoreMenuViewModelFactory.InstanceHolder.INSTANCE);
        map.put(MoreAppListViewModel.class, MoreAppListViewModelFactory.InstanceHolder.INSTANCE);
        // Only the two field-backed providers are checked; the other three values are static
        // INSTANCE holders. A null throws with the message "provider".
        Objects.requireNonNull(downloadListViewModelProvider, "provider");
        map.put(DownloadListViewModel.class, downloadListViewModelProvider);
        map.put(FileInfoListViewModel.class, FileInfoListViewModelFactory.InstanceHolder.INSTANCE);
        Objects.requireNonNull(rewardProfileViewModelProvider, "provider");
        map.put(RewardProfileViewModel.class, rewardProfileViewModelProvider);
        this.viewModelFactoryProvider = new ProviderMap<>(map, null);


        // Every view model factory that activities and fragments receive comes lazily from this
        // provider.
        this.bindViewModelProvider =
                Providers.scoped(new ViewModelFactorySource(viewModelFactoryProvider, 0));


        this.permissionsProvider = Providers.scoped(PermissionsHandlerFactory.InstanceHolder.INSTANCE);
    }

    /**
     * Casts, so anything other than a MainApplication throws ClassCastException. This injector
     * covers only MainActivity and AutoDownloadService; fragments use
     * MainActivityComponent.dispatchingInjector.
     */
    @Override
    public final void inject(Object o) {
        MainApplication mainApplication = (MainApplication) o;
        MainActivityComponentFactoryProvider mainActivityFactoryProvider = mainActivityComponentFactoryProvider;
        AutoDownloadServiceComponentFactoryProvider autoDownloadServiceFactoryProvider = autoDownloadServiceComponentFactoryProvider;
        ListFactory.checkEntryNotNull(MainActivity.class, mainActivityFactoryProvider);
        ListFactory.checkEntryNotNull(AutoDownloadService.class, autoDownloadServiceFactoryProvider);
        // The array holds two class and provider pairs, matching the 2.
        o0_2 injectorFactories = o0_2.h(
                2, new Object[]{MainActivity.class, mainActivityFactoryProvider, AutoDownloadService.class, autoDownloadServiceFactoryProvider});
        mainApplication.androidInjector = new DispatchingInjector<>(injectorFactories);
        // A new DebugUtils on each call, built from the stored application.
        DebugUtils debugUtils = new DebugUtils(application);
        // Throws NullPointerException when appModule is null.
        Objects.requireNonNull(appModule);
        mainApplication.debugUtils = debugUtils;
        // delegateFactory.get() runs now rather than lazily, so the delegate set in initialize
        // must already be in place. The cast fails if it yields anything other than a
        // NetworkChangeMonitor.
        mainApplication.networkChangeMonitor = (NetworkChangeMonitor) delegateFactory.get();
        // Also fetched eagerly; the last two fields resolve only on first use.
        mainApplication.assetsManager = appAssetsManagerProvider.get();
        mainApplication.downloadsDir = Providers.lazy(downloadsDirProvider);
        mainApplication.sharedPreferences = Providers.lazy(sharedPreferencesProvider);
    }

    /**
     * Builds a new controller on every call. Only viewModelKey is fetched now; the other fields
     * resolve lazily on first use.
     */
    public final DownloadController downloadController() {

        DownloadController downloadController = new DownloadController();
        downloadController.application = application;
        downloadController.sharedPreferences = Providers.lazy(sharedPreferencesProvider);
        downloadController.fileHelper = Providers.lazy(fileHelperProvider);
        downloadController.downloadQueue = Providers.lazy(downloadQueueProvider);
        downloadController.apiClient = Providers.lazy(apiClientProvider);
        downloadController.viewModelKey = providesViewModelKeyProvider.get();
        downloadController.downloadsDir = Providers.lazy(downloadsDirProvider);
        return downloadController;
    }

    /**
     * A new RewardManager on every call. All four dependencies are fetched at call time, not
     * lazily.
     */
    public final RewardManager rewardManager() {
        return new RewardManager(
                application,
                accountProvider.get(),
                tokenStoreProvider.get(),
                mainProfileUseCaseProvider.get());
    }
}
