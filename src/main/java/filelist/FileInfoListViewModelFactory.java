/*
 * InstanceHolder keeps a single shared factory, created when the holder class is first loaded,
 * while each get() still returns a fresh view model.
 */
package filelist;

import javax.inject.Provider;

import com.code.app.view.download.filelist.FileInfoListViewModel;

/** A new FileInfoListViewModel on each get(). */
public final class FileInfoListViewModelFactory implements Provider {
    @Override
    public final Object get() {
        return new FileInfoListViewModel();
    }

    public static final class InstanceHolder {
        public static final FileInfoListViewModelFactory INSTANCE = new FileInfoListViewModelFactory();
    }
}
