/*
 * Each get() returns a new stateless PostExecutionThread whose scheduler is RxAndroid's
 * main-thread scheduler. The nested holder supplies one shared factory instance.
 */
package tokens;

import javax.inject.Provider;

import app.executor.PostExecutionThread;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

/** The UI thread, where the interactors deliver their results. */
public final class TokenSourceFactory implements Provider {
    @Override
    public final Object get() {
        return new PostExecutionThread() {
            @Override
            public Scheduler getScheduler() {
                return AndroidSchedulers.mainThread();
            }
        };
    }

    public static final class InstanceHolder {
        public static final TokenSourceFactory INSTANCE = new TokenSourceFactory();
    }
}
