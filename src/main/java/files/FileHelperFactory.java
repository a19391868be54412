/*
 * Builds an object from whatever source.get() returns, choosing the constructor by kind.
 */
package files;

import android.content.Context;

import javax.inject.Provider;

import app.media.extract.PinterestService;
import app.paging.FragmentNavigator;
import app.social.service.ApiService;

/** kind 0 builds the screens' FragmentNavigator, 1 the Pinterest resolver (ApiService). */
public final class FileHelperFactory implements Provider {
    /**
     * source.get() is called again on every get(), so each call builds a new object from the
     * source's current value.
     */
    public final Provider source;
    public final int kind;

    public FileHelperFactory(Provider source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // Any kind other than 0 builds ApiService, so the source must then yield a
        // PinterestService, or the cast throws.
        if (kind == 0) return new FragmentNavigator((Context) source.get());
        return new ApiService((PinterestService) source.get());
    }
}
