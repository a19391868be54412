/*
 * Creates the injector for one AutoDownloadService; the service is only cast and null-checked,
 * since the injector it returns depends on the application component alone.
 */
package app.di;

import com.code.app.view.download.AutoDownloadService;

import dagger.android.AndroidInjector;

import java.util.Objects;

public final class AutoDownloadServiceComponentFactory implements AndroidInjector.Factory {
    public final AppComponent appComponent;

    public AutoDownloadServiceComponentFactory(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public final AndroidInjector create(Object o) {
        Objects.requireNonNull((AutoDownloadService) o);
        return new AutoDownloadServiceComponent(appComponent);
    }
}
