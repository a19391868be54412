/*
 * Fills the buy-item row from a BuyItem and a Reward. setVariable stores either value, marks its
 * dirty bit and requests a rebind. executeBindings later takes and clears the bits under the
 * object lock and recomputes only the texts that depend on what changed. The title and cost follow
 * the BuyItem alone, while the reward line reads both values.
 */
package app.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.code.app.view.main.reward.model.BuyItem;
import com.code.app.view.main.reward.model.Reward;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

public final class BuyItemRewardBindingImpl extends BuyItemRewardBinding {

    /**
     * Bit 0x1 marks the BuyItem, 0x2 the Reward and 0x4 a full refresh; the constructor's
     * invalidateAll replaces the initial all-ones value with 0x4.
     */
    public long mDirtyFlags = -1L;

    /**
     * Maps these view ids to fixed slots in the array that mapBindings fills; slot 4 becomes
     * container, and slots 5 and 6 are filled but not kept as fields.
     */
    public static final SparseIntArray viewIdMap;
    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.gemView, 4);
        viewIdMap.put(R.id.lottieGem, 5);
        viewIdMap.put(R.id.tvMessage, 6);
    }
    public BuyItemRewardBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 7, null, viewIdMap));
    }
    private BuyItemRewardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (FrameLayout) bindings[4], (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.titleView.setTag(null);
        this.rewardView.setTag(null);
        this.costView.setTag(null);
        // Lets the binding be found again from its root view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        // Any id other than 1 or 2 leaves both slots unchanged and returns false.
        if (1 == variableId) {
            this.mBuyItem = (BuyItem) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyChange();
            requestRebind();
        }
        else if (2 == variableId) {
            this.mReward = (Reward) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyChange();
            requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setVariable that runs during this pass
            // marks its bit again for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String stringValueOfDataDaysAdditionalText2 = null;
        BuyItem dataBuyItem = mBuyItem;
        String dataItemEndInText = null;
        Reward dataReward = mReward;
        String dataGemsText1 = null;

        if ((dirtyFlags & 0x7L) != 0) {
                // 0x5 covers a BuyItem change or a full refresh; a Reward-only change (0x2) skips
                // these texts, so title and cost keep their old values.
                if ((dirtyFlags & 0x5L) != 0) {
                    if (dataBuyItem != null) {
                        stringValueOfDataDaysAdditionalText2 = dataBuyItem.getDaysAdditionalText(getRoot().getContext());
                        Context context3 = getRoot().getContext();
                        dataGemsText1 = "-" + dataBuyItem.getGemsText(context3);
                    }
                }

                // This runs for any dirty bit because the text reads both the BuyItem and the
                // Reward; with no BuyItem the reward line is set to null.
                if (dataBuyItem != null) {
                    dataItemEndInText = dataBuyItem.getEndInText(getRoot().getContext(), dataReward);
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.titleView.setText(stringValueOfDataDaysAdditionalText2);
            this.costView.setText(dataGemsText1);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.rewardView.setText(dataItemEndInText);
        }
    }
}
