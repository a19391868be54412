package appstate;

import javax.inject.Provider;

import app.flavor.TikTokFeatureCheck;

/** The app's flavour checks (AppFlavor), new on each get(). */
public final class AppStateFactory implements Provider {
    @Override
    public final Object get() {
        return new TikTokFeatureCheck();
    }

    public static final class InstanceHolder {
        public static final AppStateFactory INSTANCE = new AppStateFactory();
    }
}
