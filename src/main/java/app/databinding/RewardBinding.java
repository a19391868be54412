/*
 * Declares a binding for the reward screen header: two text views that RewardBindingImpl fills
 * from the Reward in mReward.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.main.reward.model.Reward;

public abstract class RewardBinding extends ViewDataBinding {

    public Reward mReward;

    public RewardBinding(Object obj, View root, TextView titleView, TextView subtitleView) {
        // No observed fields; only setVariable and invalidateAll refresh the texts.
        super(obj, root, 0);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
    public final TextView titleView;
    public final TextView subtitleView;
}
