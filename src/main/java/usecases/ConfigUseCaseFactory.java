/*
 * Makes a new InstagramService on each get, over the repository that the given provider returns.
 */
package usecases;

import javax.inject.Provider;

import app.media.extract.MediaRepository;
import app.social.service.InstagramService;

/** Builds the Instagram resolver over its repository. */
public final class ConfigUseCaseFactory implements Provider {
    public final Provider repositoryProvider;

    public ConfigUseCaseFactory(Provider repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public final Object get() {
        // The value from the raw provider is cast here, so a value of another type throws
        // ClassCastException.
        return new InstagramService((MediaRepository) repositoryProvider.get());
    }
}
