/*
 * When a reward-profile row is clicked, this looks up the row's entry and, if it is a BuyItem and
 * the fragment still has an activity, inflates the redeem confirmation layout and opens it as an
 * alert wrapped in a RedeemConfirmAlert. It then binds the current reward and the item into that
 * layout.
 */
package app.reward.redeem;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.code.app.view.main.reward.RewardProfileFragment;
import com.code.app.view.main.reward.model.BuyItem;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import app.databinding.BuyItemRewardBinding;
import recycler.ItemAdapter;
import ui.ListFactory;

/**
 * A row of the reward profile: the redeem confirmation of what the row buys. It stood in
 * app.downloader.manager.GenericTaskHandler.
 */
public final class RedeemItemClickHandler implements ItemAdapter.OnItemClickListener {
    public final int mode;

    public final Object target;

    public RedeemItemClickHandler(Object object, int n2) {
        this.mode = n2;
        this.target = object;
    }

    @Override
    public final void onItemClick(ItemAdapter itemAdapter, View view, int n2) {
        RewardProfileFragment rewardProfileFragment = (RewardProfileFragment) this.target;
        Object object = itemAdapter.getItemOrNull(n2);
        // A null or non-BuyItem entry leaves the click with no effect.
        BuyItem buyItem = object instanceof BuyItem ? (BuyItem) object : null;
        if (buyItem != null) {
            FragmentActivity activity = rewardProfileFragment.getActivity();
            // getActivity returns null once the fragment is detached, so no dialog opens then.
            if (activity != null) {
                BuyItemRewardBinding binding = (BuyItemRewardBinding) androidx.databinding.DataBindingUtil.inflate(
                        LayoutInflater.from(activity), R.layout.fragment_redeem_confirmation, null, false);
                ListFactory.alert(activity, R.style.AppTheme_Alert,
                        new RedeemConfirmAlert(binding, rewardProfileFragment, buyItem));
                binding.setVariable(2, ((RewardAdManager) rewardProfileFragment.getRewardAdManager().get()).getReward());
                binding.setVariable(1, buyItem);
                // This applies the two bound values at once instead of on the next frame, so the
                // open alert shows them immediately.
                binding.executePendingBindings();
            }
        }
    }
}
