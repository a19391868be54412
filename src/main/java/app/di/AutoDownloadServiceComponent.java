/*
 * Injects an AutoDownloadService by handing it two of the application component's providers as
 * they are, so neither value is resolved at injection time.
 */
package app.di;

import com.code.app.view.download.AutoDownloadService;

import dagger.internal.DoubleCheck;

import dagger.android.AndroidInjector;

public final class AutoDownloadServiceComponent implements AndroidInjector {
    public final AppComponent appComponent;

    public AutoDownloadServiceComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public final void inject(Object o) {
        // Any other type throws ClassCastException.
        AutoDownloadService autoDownloadService = (AutoDownloadService) o;
        autoDownloadService.socialInteractor = appComponent.downloadsDirProvider;
        autoDownloadService.sharedPreferences = appComponent.sharedPreferencesProvider;
    }
}
