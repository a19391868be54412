/*
 * Shows one ImageTextData as an image resource and a text. setVariable stores the data and
 * requests a rebind. executeBindings then copies imageRes and text into the two views through the
 * binding component and TextViewBindingAdapter.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import app.model.ImageTextData;

public final class ImageTextBindingImpl extends ImageTextBinding {

    /**
     * 0x1 marks new data and 0x2 a full refresh; either bit redraws both views.
     */
    public long mDirtyFlags = -1L;

    public ImageTextBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 3, null, null));
    }
    private ImageTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ImageView) bindings[1], (TextView) bindings[2]);
        // The image is set through getDataBindingUtils, so a binding component is required at
        // construction.
        ensureBindingComponentIsNotNull(app.ui.ImageLoader.class);
        this.imageView.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.textView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // The id is not checked, and a value that is not ImageTextData throws ClassCastException.
        this.mData = (ImageTextData) variable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataImageRes = 0;
        String dataText = null;
        ImageTextData data = mData;

        if ((dirtyFlags & 0x3L) != 0) {
                if (data != null) {
                    // A null data object leaves the resource id at 0 and the text null, and both
                    // are still passed to the views.
                    dataImageRes = data.imageRes;
                    dataText = data.text;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            mBindingComponent.getDataBindingUtils().setImageResource(this.imageView, dataImageRes);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView, dataText);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
