/*
 * Shows a Reward's ads-free title and total gems text in two header views. setVariable stores the
 * reward, notifies observers of the binding and requests a rebind. executeBindings reads both
 * texts using the root view's Context and writes them out. The screen's other views are only
 * located by id and are not bound.
 */
package app.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.code.app.view.main.reward.model.Reward;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

public final class RewardBindingImpl extends RewardBinding {

    /**
     * 0x1 marks a new reward and 0x2 a full refresh; the constructor's invalidateAll replaces the
     * initial -1 with 0x2.
     */
    public long mDirtyFlags = -1L;

    /**
     * Places six views at slots 3 to 8 so mapBindings can find them by id; none of them gets a
     * field here.
     */
    public static final SparseIntArray viewIdMap;
    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.appBar, 3);
        viewIdMap.put(R.id.toolbar, 4);
        viewIdMap.put(R.id.gemView, 5);
        viewIdMap.put(R.id.lottieGem, 6);
        viewIdMap.put(R.id.btnRedeem, 7);
        viewIdMap.put(com.applovin.mediation.adapters.inmobi.R.id.listView, 8);
    }
    public RewardBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 9, null, viewIdMap));
    }
    private RewardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes titleView and slot 1 becomes subtitleView.
        super(bindingComponent, root, (TextView) bindings[2], (TextView) bindings[1]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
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
        // Any id is taken as the Reward, and a value of another type throws ClassCastException.
        this.mReward = (Reward) variable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // notifyChange lets listeners registered on this binding see that its variable changed.
        notifyChange();
        requestRebind();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Reward dataReward = mReward;
        String dataGemsText0 = null;
        String stringValueOfDataGetAdsFreeTitleContext = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null reward both texts stay null and both views are cleared.
                if (dataReward != null) {
                    Context context = getRoot().getContext();

                    String stringValueOfDataGetTotalGemsTextContext = dataReward.getTotalGemsText(context);

                    Context context0 = getRoot().getContext();

                    stringValueOfDataGetAdsFreeTitleContext = dataReward.getAdsFreeTitle(context0);

                    dataGemsText0 = stringValueOfDataGetTotalGemsTextContext;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The title view gets the ads-free title and the subtitle view gets the total gems
            // text.
            this.titleView.setText(stringValueOfDataGetAdsFreeTitleContext);
            this.subtitleView.setText(dataGemsText0);
        }
    }
}
