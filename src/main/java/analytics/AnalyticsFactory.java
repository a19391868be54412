/*
 * Supplies a new AppConfig use case on every get(). It takes the scheduler, post-execution thread
 * and config source from its three providers at that moment, so callers never share an instance.
 */
package analytics;

import javax.inject.Provider;

import app.config.AppConfig;
import app.executor.PostExecutionThread;
import app.source.AppConfigSource;
import io.reactivex.rxjava3.core.Scheduler;

/** Builds a new config use case (app.config.AppConfig) on each get(). */
public final class AnalyticsFactory implements Provider {
    public final Provider schedulerProvider;
    public final Provider postExecutionThreadProvider;
    public final Provider repositoryProvider;

    public AnalyticsFactory(Provider schedulerProvider, Provider postExecutionThreadProvider, Provider repositoryProvider) {
        this.schedulerProvider = schedulerProvider;
        this.postExecutionThreadProvider = postExecutionThreadProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public final Object get() {
        // The arguments follow AppConfig's constructor order: scheduler, post-execution thread,
        // source. A provider that yields another type makes the cast throw ClassCastException.
        return new AppConfig((Scheduler) schedulerProvider.get(), (PostExecutionThread) postExecutionThreadProvider.get(),
                (AppConfigSource) repositoryProvider.get());
    }
}
