package app.di;

import com.code.app.view.download.AutoDownloadService;

import injectors.Injector;

import java.util.Objects;

public final class AutoDownloadServiceComponentFactory implements Injector.Factory {
    public final AppComponent appComponent;

    public AutoDownloadServiceComponentFactory(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public final Injector create(Object o) {
        // The cast rejects other types with ClassCastException and null with NullPointerException.
        // The service itself is not kept.
        Objects.requireNonNull((AutoDownloadService) o);
        return new AutoDownloadServiceComponent(appComponent);
    }
}
