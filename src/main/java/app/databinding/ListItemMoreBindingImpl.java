/*
 * Binds a MoreMenuItem to its row. setVariable and invalidateAll set dirty bits under the lock and
 * request a rebind. executeBindings takes and clears those bits, then fills the icon and texts and
 * hides a missing subtitle or link.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import more.MoreMenuItem;

/** list_item_more bound: the icon, the title (its text or its resource), the subtitle and the update line. */
public final class ListItemMoreBindingImpl extends ListItemMoreBinding {

    /**
     * -1 marks all bits dirty until the constructor's invalidateAll sets 0x2 (full rebind); a new
     * item adds 0x1.
     */
    public long mDirtyFlags = -1L;

    public ListItemMoreBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five views: the root at index 0, then the icon, title, subtitle and link line.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, null));
    }

    private ListItemMoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
        ((View) bindings[0]).setTag(null);
        this.ivIcon.setTag(null);
        this.tvTitle.setTag(null);
        this.tvSubtitle.setTag(null);
        this.tvUrl.setTag(null);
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
        // Only variable id 1 (the item) is known; other ids return false and mark nothing.
        if (variableId != 1) return false;
        this.mItem = (MoreMenuItem) variable;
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
            mDirtyFlags = 0;
        }
        MoreMenuItem item = mItem;
        // With no item the views keep what they showed before, even though the dirty bits are
        // already cleared.
        if ((dirtyFlags & 0x3L) == 0 || item == null) return;
        ivIcon.setImageResource(item.getIconRes());
        // A non-null title string wins; otherwise getTitleRes() is resolved through the root
        // view's context.
        tvTitle.setText(item.getTitle() != null ? item.getTitle() : getRoot().getContext().getString(item.getTitleRes()));
        tvSubtitle.setText(item.getSubtitle());
        // A null subtitle, like a null link below, hides its view with GONE so it takes no space.
        tvSubtitle.setVisibility(item.getSubtitle() != null ? View.VISIBLE : View.GONE);
        tvUrl.setText(item.getUrl());
        tvUrl.setVisibility(item.getUrl() != null ? View.VISIBLE : View.GONE);
    }
}
