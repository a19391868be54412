/*
 * Makes a new MediaFileRepository on each get, over the scraper dependencies that the given
 * provider returns.
 */
package usecases;

import javax.inject.Provider;

import app.media.extract.ScraperDeps;
import app.social.service.MediaFileRepository;

/** Builds the Facebook media repository over the scraper's dependencies. */
public final class DownloadStateUseCaseFactory implements Provider {
    public final Provider depsProvider;

    public DownloadStateUseCaseFactory(Provider depsProvider) {
        this.depsProvider = depsProvider;
    }

    @Override
    public final Object get() {
        // The value from the raw provider is cast here, so a value of another type throws
        // ClassCastException.
        return new MediaFileRepository((ScraperDeps) depsProvider.get());
    }
}
