/*
 * One Provider class serves three bindings, and kind, fixed at construction, picks which. The
 * two-provider constructor always sets kind 0, while the other constructor takes kind and a module
 * as given. get() builds a new object per call for kinds 0 and 1, and hands on the inner
 * provider's value for every other kind.
 */
package api;

import java.util.Objects;

import javax.inject.Provider;

import app.ads.AdSettings;
import app.ads2.AdCacheController;
import app.mirevel.AppAdSettings;

/**
 * kind 0 builds the app's AdSettings (AppAdSettings over the billing and reward managers), 1 an
 * AdCacheController, and 2 hands on the download service client that the provider builds.
 */
public final class ApiProvider implements Provider {
    public final int kind;
    public final Object module;
    public final Provider provider;
    public final Provider secondProvider;

    public ApiProvider(Provider billingManagerProvider, Provider rewardAdManagerProvider) {
        this.kind = 0;
        this.module = null;
        this.provider = billingManagerProvider;
        this.secondProvider = rewardAdManagerProvider;
    }

    public ApiProvider(Object module, Provider provider, int kind) {
        this.kind = kind;
        this.module = module;
        this.provider = provider;
        this.secondProvider = null;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                // The providers themselves are passed, not their values, so AppAdSettings decides
                // when the billing and reward managers are fetched.
                return new AppAdSettings(provider, secondProvider);
            case 1:
                AdSettings adSettings = (AdSettings) provider.get();
                // Throws NullPointerException when this was built with a null module; the module
                // is not otherwise used.
                Objects.requireNonNull(module);
                return new AdCacheController(adSettings);
            // Every kind other than 0 and 1 lands here, including kind 2.
            default:
                Object downloader = provider.get();
                Objects.requireNonNull(module);
                return downloader;
        }
    }
}
