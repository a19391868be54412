/*
 * Dispatches a click by the type given at construction. Type 0 handles the reward button of a
 * DownloadListFragment. Any other value flips the mute flag shared by all video holders and
 * applies it to the clicked holder.
 */
package app.download;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import app.player.holder.VideoViewHolder;
import com.code.app.view.download.DownloadListFragment;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadActionClickListener implements View.OnClickListener {

    public final int type;
    public final Object target;

    public DownloadActionClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        switch (type) {

            case 0:
                DownloadListFragment fragment = (DownloadListFragment) target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // A reward time of 0 opens the gift-box info with a TwitchService callback built
                // from the fragment. Any other value plays the rewarded ad instead. A detached
                // fragment with time 0 does nothing.
                if (fragment.getRewardAdManager().get().getReward().getRewardTime() == 0) {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity == null) {
                        return;
                    }
                    fragment.getRewardAdManager().get().openGiftBoxInfo(activity, new TwitchService(fragment));
                    return;
                }
                fragment.showRewardAd();
                break;

            default:
                VideoViewHolder videoViewHolder = (VideoViewHolder) target;
                Intrinsics.checkNotNullParameter(videoViewHolder, "this$0");
                // The mute state is shared by all video holders
                VideoViewHolder.muted = !VideoViewHolder.muted;
                // Only this holder's volume is updated now; other holders reflect the flipped
                // static flag only when their own updateVolume runs.
                videoViewHolder.updateVolume();

                break;
        }
    }
}
