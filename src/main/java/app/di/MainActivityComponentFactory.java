package app.di;

import com.code.app.view.main.MainActivity;

import injectors.Injector;

import java.util.Objects;

public final class MainActivityComponentFactory implements Injector.Factory {
    public final AppComponent appComponent;

    public MainActivityComponentFactory(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public final Injector create(Object o) {
        Objects.requireNonNull((MainActivity) o);
        // Each MainActivity injection gets a new component, with its own fragment factory
        // providers and request logger.
        return new MainActivityComponent(appComponent);
    }
}
