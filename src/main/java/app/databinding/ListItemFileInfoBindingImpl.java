/*
 * Binds a FileInfo to the file row's thumbnail, name and size. setVariable stores the item and
 * sets dirty bit 0x1, and invalidateAll sets 0x2. executeBindings takes and clears the flags under
 * the lock, then writes all three views when either bit is set and an item is present.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.code.app.downloader.model.FileInfo;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import app.promo.FileUtils;

/** list_item_file_info's binding, as the data-binding compiler writes it: slot 1 thumbnail, 2 name, 3 size. */
public final class ListItemFileInfoBindingImpl extends ListItemFileInfoBinding {

    /**
     * Starts with every bit set until invalidateAll replaces it with 0x2.
     */
    public long mDirtyFlags = -1L;

    public ListItemFileInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots are mapped: 0 is the root LinearLayout and 1 to 3 are the thumbnail, name and
        // size views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private ListItemFileInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ImageView) bindings[1], (EditText) bindings[2], (TextView) bindings[3]);
        // Checks that a binding component exists, since executeBindings loads the thumbnail
        // through its ImageLoader.
        ensureBindingComponentIsNotNull(app.ui.ImageLoader.class);
        ((LinearLayout) bindings[0]).setTag(null);
        this.thumbnailView.setTag(null);
        this.nameView.setTag(null);
        this.sizeView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is accepted and cast to FileInfo; a value of another type throws
        // ClassCastException.
        this.mItem = (FileInfo) variable;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Read and cleared together under the lock, so a change made while binding marks a
            // fresh pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FileInfo item = mItem;
        // With a null item nothing is written, and the views keep what they showed before.
        if ((dirtyFlags & 0x3L) != 0 && item != null) {
            mBindingComponent.getDataBindingUtils().loadImage(this.thumbnailView, item.getThumbUrl());
            // The name shows the title the user edits; a file without one shows its file name.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, item.getTitle() != null ? item.getTitle() : item.getFileName());
            // A size of 0 or less sets the size text to null instead of a formatted 0.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeView, item.getFileSize() > 0 ? FileUtils.formatSize(item.getFileSize()) : null);
        }
    }
}
