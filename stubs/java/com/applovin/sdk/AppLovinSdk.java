// Stand-in for the AppLovin MAX SDK, which is not rebuilt: only the members that the app calls. No network:
// a load answers on the main looper with a plain placeholder ad, or with a load error while a test has set
// failLoads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxError;

public class AppLovinSdk {
    /** Set by a test: every load then answers with an error. */
    public static boolean failLoads;

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** Runs onLoaded on the main looper, or onFailed with a no-fill error while failLoads is set. */
    public static void answer(Runnable onLoaded, java.util.function.Consumer<MaxError> onFailed) {
        boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!fail) onLoaded.run();
            else onFailed.accept(new MaxError() {
                public int getCode() { return 204; }
                public String getMessage() { return "No fill"; }
            });
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
