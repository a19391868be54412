/*
 * Builds a new RewardAdManager on every get() from five injected providers. It calls each
 * provider's get() in the constructor's argument order and casts each result to Context,
 * AdManager, Gson, StringLookup and FragmentNavigator.
 */
package netmonitor;

import android.content.Context;

import com.google.gson.Gson;

import javax.inject.Provider;

import app.ads.AdManager;
import app.paging.FragmentNavigator;
import app.reward.redeem.RewardAdManager;
import prefs.StringLookup;

/** Builds the RewardAdManager over the ad manager, Gson, the app's keys and the navigator. */
public final class NetworkChangeMonitorFactory implements Provider {
    public final Provider contextProvider;
    public final Provider adManagerProvider;
    public final Provider gsonProvider;
    public final Provider assetsProvider;
    public final Provider navigatorProvider;

    public NetworkChangeMonitorFactory(Provider contextProvider, Provider adManagerProvider, Provider gsonProvider,
            Provider assetsProvider, Provider navigatorProvider) {
        this.contextProvider = contextProvider;
        this.adManagerProvider = adManagerProvider;
        this.gsonProvider = gsonProvider;
        this.assetsProvider = assetsProvider;
        this.navigatorProvider = navigatorProvider;
    }

    @Override
    public final Object get() {
        // Nothing is cached here, so two get() calls yield two separate managers. A provider that
        // returns an object of the wrong type fails at its cast with a ClassCastException.
        return new RewardAdManager((Context) contextProvider.get(), (AdManager) adManagerProvider.get(), (Gson) gsonProvider.get(),
                (StringLookup) assetsProvider.get(), (FragmentNavigator) navigatorProvider.get());
    }
}
