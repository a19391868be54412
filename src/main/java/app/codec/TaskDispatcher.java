package app.codec;

import android.content.Context;

import app.config.AppConfig2;
import app.downloader.manager.TotalDownloadManager;
import app.media.extract.HtmlContentResolver;
import app.media.extract.PinterestService;
import app.media.extract.ShortLinkResolveAction;
import app.reward.redeem.RewardAdManager;

import com.code.app.MainApplication;
import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;
import com.code.domain.app.model.ContentSelector;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.code.domain.app.model.MediaFile;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2core.Func;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.functions.Function;

import kotlin.Pair;

/**
 * One object serves several callback interfaces. kind picks the branch each callback runs, and
 * first and second are cast to whatever that branch expects, so the constructor arguments must
 * match the kind used: 1 the installation id, 2 a failed download, 3 the Pinterest lookup.
 */
public final class TaskDispatcher implements OnCompleteListener<String>, Func<Error>, Function<Pair<ContentSelector, AppConfig2>, Flowable<MediaFile>> {

    public final int kind;
    public final Object first;
    public final Object second;

    public TaskDispatcher(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 2 reports a failed download.
     */
    @Override
    public final void call(Error error) {
        DownloadUpdate downloadUpdate = (DownloadUpdate) this.first;
        TotalDownloadManager this$0 = (TotalDownloadManager) this.second;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        // A null update skips the ERROR status, but the error value is still passed to
        // Timber.
        if (downloadUpdate != null) {
            this$0.updateStatus(DownloadStatus.ERROR, downloadUpdate);
        }
        timber.log.Timber.e(error.getThrowable());
    }

    /**
     * Kind 3 builds the lookup for a Pinterest media URL.
     */
    @Override
    public final Flowable<MediaFile> apply(Pair<ContentSelector, AppConfig2> pair) {
        PinterestService service = (PinterestService) this.first;
        String mediaUrl = (String) this.second;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaUrl, "$mediaUrl");
        ContentSelector selector = pair.getFirst();
        AppConfig2 config = pair.getSecond();
        ShortLinkResolveAction resolveAction = new ShortLinkResolveAction(service, mediaUrl, selector);
        // The short-link lookup subscribes on the service scheduler.
        Flowable<String> redirected = Flowable.create((FlowableOnSubscribe<String>) (FlowableOnSubscribe) new AdLoadListener(resolveAction, 9), BackpressureStrategy.LATEST).subscribeOn(service.scheduler);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(redirected, "private fun getRedirecte\u2026scribeOn(scheduler)\n    }");
        // The resolver reuses the same selector and URL, plus the config taken from the
        // second half of the pair.
        return redirected.flatMap((Function<String, Flowable<MediaFile>>) new HtmlContentResolver(service, selector, mediaUrl, config));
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
            String result = task.getResult();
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
