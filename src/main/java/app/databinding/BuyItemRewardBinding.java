/*
 * Declares the view binding for a purchasable reward item: a container and three text views,
 * filled from the BuyItem and Reward slots by BuyItemRewardBindingImpl, which sets them through
 * setVariable ids 1 and 2.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.main.reward.model.BuyItem;
import com.code.app.view.main.reward.model.Reward;

public abstract class BuyItemRewardBinding extends ViewDataBinding {

    public BuyItem mBuyItem;
    public Reward mReward;

    public BuyItemRewardBinding(Object obj, View root, FrameLayout container, TextView titleView, TextView rewardView, TextView costView) {
        // No observable fields are tracked, so updates come only from setVariable and
        // invalidateAll.
        super(obj, root, 0);
        this.container = container;
        this.titleView = titleView;
        this.rewardView = rewardView;
        this.costView = costView;
    }
    public final FrameLayout container;
    public final TextView titleView;
    public final TextView rewardView;
    public final TextView costView;
}
