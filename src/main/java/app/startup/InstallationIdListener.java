package app.startup;

import android.content.Context;

import app.reward.redeem.RewardAdManager;

import com.code.app.MainApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The installation id of the start (kind 1): it becomes the reward manager's user id and the
 * analytics user. It stood in the merged app.codec.TaskDispatcher.
 */
public final class InstallationIdListener implements OnCompleteListener<String> {

    public final int kind;
    public final Object first;
    public final Object second;

    public InstallationIdListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Only a successful task with a non-null result changes anything. Failures and null ids leave
     * the reward manager and analytics untouched.
     */
    @Override
    public final void onComplete(Task<String> task) {
        MainApplication this$0 = (MainApplication) this.first;
        Context context = (Context) this.second;
        MainApplication.Companion companion = MainApplication.Companion;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "$context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(task, "task");
        if (task.isSuccessful()) {
            String result = (String) task.getResult();
            if (result != null) {
                RewardAdManager rewardAdManager = this$0.rewardAdManager;
                // rewardAdManager must be set before this callback fires. Otherwise Intrinsics.throwUninitializedPropertyAccessException is
                // called and a NullPointerException is thrown.
                if (rewardAdManager == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("rewardAdManager");
                    throw null;
                }
                // The id goes to the reward manager first, then to Firebase Analytics for this
                // context.
                rewardAdManager.setUserId(result);
                FirebaseAnalytics.getInstance(context).setUserId(result);
            }
        }
    }
}
