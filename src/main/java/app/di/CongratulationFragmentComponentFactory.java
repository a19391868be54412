package app.di;

import com.code.app.view.main.reward.CongratulationFragment;

import injectors.Injector;

import java.util.Objects;

public final class CongratulationFragmentComponentFactory implements Injector.Factory {
    public final AppComponent appComponent;

    public final MainActivityComponent mainActivityComponent;

    public CongratulationFragmentComponentFactory(AppComponent appComponent,
            MainActivityComponent mainActivityComponent) {
        this.appComponent = appComponent;
        this.mainActivityComponent = mainActivityComponent;
    }

    @Override
    public final Injector create(Object o) {
        // Rejects null and other types. The returned component holds the two components, not the
        // fragment.
        Objects.requireNonNull((CongratulationFragment) o);
        return new CongratulationFragmentComponent(appComponent, mainActivityComponent);
    }
}
