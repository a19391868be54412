/*
 * Binds a ListInputItem to its row's title. setVariable and invalidateAll set dirty bits under the
 * object's lock and request a rebind. executeBindings later takes and clears those bits and writes
 * the item's title, or null when there is no item.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import ui.dialog.ListInputItem;

/** list_item_input_list_item bound: the entry's text. */
public final class ListItemInputListItemBindingImpl extends ListItemInputListItemBinding {

    /**
     * Starts at -1 so every bit counts as dirty until the constructor's invalidateAll replaces it
     * with 0x2.
     */
    public long mDirtyFlags = -1L;

    public ListItemInputListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Index 0 is the root view, index 1 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private ListItemInputListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (TextView) bindings[1]);
        ((View) bindings[0]).setTag(null);
        this.tvTitle.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 forces a full rebind; setVariable adds bit 0x1 for a new item, and the 0x3
            // mask below covers both.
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
        // Only variable id 1 (the item) is known; any other id returns false and marks nothing.
        if (variableId != 1) return false;
        this.mItem = (ListInputItem) variable;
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
            dirtyFlags = mDirtyFlags;
            // Read and zeroed together, so a setVariable during this pass leaves new bits for the
            // next rebind.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x3L) != 0) tvTitle.setText(mItem != null ? mItem.getTitle() : null);
    }
}
