/*
 * A Provider that returns a new view model per get() and keeps none; InstanceHolder holds one
 * instance of this field-less factory.
 */
package moremenu;

import javax.inject.Provider;

import com.code.app.view.more.MoreMenuViewModel;

/** A new MoreMenuViewModel on each get(). */
public final class MoreMenuViewModelFactory implements Provider {
    @Override
    public final Object get() {
        return new MoreMenuViewModel();
    }

    public static final class InstanceHolder {
        public static final MoreMenuViewModelFactory INSTANCE = new MoreMenuViewModelFactory();
    }
}
