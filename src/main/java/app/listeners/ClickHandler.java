/*
 * Routes a view click to one of several screens' handlers, chosen by the kind code passed with the
 * target at construction. The target is cast to the class that kind expects, so a mismatched pair
 * fails with ClassCastException on click. The branches pop a fragment back stack, show the stored
 * low-storage warning threshold, or play a reward ad.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Objects;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value other than 0, 1 and 2 falls into the default
     * branch, which expects a RewardProfileFragment.
     */
    public final int kind;
    public final Object target;

    public ClickHandler(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override public final void onClick(View view) {
        // Each branch checks its target for null right after the cast, so a null target throws
        // rather than being skipped.
        switch (kind) {
            case 0: { com.code.app.sheetview.BottomDialogExitConfirmation target = (com.code.app.sheetview.BottomDialogExitConfirmation) this.target; int defaultValue = com.code.app.sheetview.BottomDialogExitConfirmation.DEFAULT_VALUE; Objects.requireNonNull(target); break; }
            case 1: { com.code.app.view.base.BaseFragment target = (com.code.app.view.base.BaseFragment) this.target; int defaultValue = com.code.app.view.base.BaseFragment.DEFAULT_VALUE; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "this$0"); target.popBackStackIfNotEmpty(); break; }
            // the low-space threshold is stored in bytes and shown in MB
            case 2: { com.code.app.view.download.DownloadListFragment target = (com.code.app.view.download.DownloadListFragment) this.target; int unusedIndex = com.code.app.view.download.DownloadListFragment.UNUSED_INDEX; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "this$0"); Context activity = target.getActivity(); if (activity != null) { String string = activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.message_low_space_settings, Long.valueOf(((SharedPreferences) target.getPreferences2().get()).getLong(activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_low_space_warning), 100 * 1024 * 1024) / (1024 * 1024))); kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "it.getString(\n          \u2026IZE\n                    )"); app.media3.ActivityUtils.showToast(activity, string); } break; }
            // Fetches the reward ad manager from the fragment's lazy provider and shows an ad for
            // the hosting activity with an empty completion action; requireActivity() throws if
            // the fragment is not attached.
            default: { com.code.app.view.main.reward.RewardProfileFragment target = (com.code.app.view.main.reward.RewardProfileFragment) this.target; int defaultValue2 = com.code.app.view.main.reward.RewardProfileFragment.DEFAULT_VALUE2; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "this$0"); app.reward.redeem.RewardAdManager rewardAdManager = (app.reward.redeem.RewardAdManager) target.getRewardAdManager().get(); androidx.fragment.app.FragmentActivity activity = target.requireActivity(); kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()"); rewardAdManager.showRewardAds(activity, app.reward.redeem.EmptyAction.INSTANCE); break; }
        }
    }
}
