package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

import javax.inject.Provider;

import app.billing.BillingManager;
import app.media.PinterestMediaMapper;
import app.media.extract.ScrapeDeps;
import app.social.service.AppConfigRepository;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * kind 0 builds the Pinterest mapper over the preferences, 1 the config repository over its
 * sources, 2 the billing manager, 3 the thread module's scheduler of background work.
 */
public final class PrefsFactory implements Provider {
    public final Object source;
    public final int kind;

    public PrefsFactory(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return new PinterestMediaMapper((SharedPreferences) ((Provider) source).get());
            case 1:
                return new AppConfigRepository((ScrapeDeps) ((Provider) source).get());
            case 2:
                return new BillingManager((Context) ((Provider) source).get());
            default:
                Objects.requireNonNull(source);
                return Schedulers.io();
        }
    }
}
