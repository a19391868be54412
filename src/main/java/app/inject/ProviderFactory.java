/*
 * Builds one of three dependencies from whatever the wrapped provider yields, creating a new
 * object on every get() call.
 */
package app.inject;

import android.content.Context;

import app.content.interactor.ContentSourceImpl;

import java.util.Map;

import app.social.service.TwitchMediaResolver;

import javax.inject.Provider;

import app.media.extract.TwitchScraperHub;

public final class ProviderFactory implements Provider {
    public final Provider source;
    // Chooses which dependency get() builds from the source.
    public final int kind;

    public ProviderFactory(Provider source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return new ViewModelFactory((Map) this.source.get());
            case 1:
                return new ContentSourceImpl((Context) this.source.get());
            // Any kind other than 0 or 1 yields a TwitchMediaResolver. The source must supply the
            // type that the chosen kind casts to, or get() throws ClassCastException.
            default:
                return new TwitchMediaResolver((TwitchScraperHub) this.source.get());
        }
    }
}
