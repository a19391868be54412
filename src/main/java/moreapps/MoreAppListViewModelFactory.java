/*
 * A javax.inject Provider that builds a fresh view model on every call and caches nothing;
 * InstanceHolder keeps a single factory, which has no fields.
 */
package moreapps;

import javax.inject.Provider;

import com.code.app.view.more.apps.MoreAppListViewModel;

/** A new MoreAppListViewModel on each get(). */
public final class MoreAppListViewModelFactory implements Provider {
    @Override
    public final Object get() {
        return new MoreAppListViewModel();
    }

    public static final class InstanceHolder {
        public static final MoreAppListViewModelFactory INSTANCE = new MoreAppListViewModelFactory();
    }
}
