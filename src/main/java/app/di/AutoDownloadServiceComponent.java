package app.di;

import com.code.app.view.download.AutoDownloadService;

import factories.Providers;

import injectors.Injector;

public final class AutoDownloadServiceComponent implements Injector {
    public final AppComponent appComponent;

    public AutoDownloadServiceComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public final void inject(Object o) {
        // Both fields are lazy, so nothing from the app graph is resolved until the service first
        // reads them.
        AutoDownloadService autoDownloadService = (AutoDownloadService) o;
        autoDownloadService.downloadsDir = Providers.lazy(appComponent.downloadsDirProvider);
        autoDownloadService.sharedPreferences = Providers.lazy(appComponent.sharedPreferencesProvider);
    }
}
