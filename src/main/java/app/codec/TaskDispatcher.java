package app.codec;

import android.content.Context;

import app.config.AppConfig;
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

import d8.j1_2;

import java.util.List;

import app.codec.h_2;

/**
 * One object serves several callback interfaces. kind picks the branch each callback runs, and
 * first and second are cast to whatever that branch expects, so the constructor arguments must
 * match the kind used.
 */
public final class TaskDispatcher implements p.a_2, OnCompleteListener, ff.n_2, cg.d_2, ea.o_2.a_2 {

    public final int kind;
    public final Object first;
    public final Object second;

    public TaskDispatcher(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kinds 4, 5 and 6 only forward to one method of the event. Every other kind reads first and
     * second as the previous and current j1_2.d_2 values.
     */
    @Override
    public final void c(Object event) {
        switch (this.kind) {
            case 4 -> {
                ((e8.b_2) event).N0();
            }
            case 5 -> {
                ((e8.b_2) event).x0();
            }
            case 6 -> {
                ((e8.b_2) event).n0();
            }
            default -> {
                j1_2.d_2 previous = (j1_2.d_2) this.first;
                j1_2.d_2 current = (j1_2.d_2) this.second;
                j1_2.c_2 listener = (j1_2.c_2) event;
                j1_2.a_2 ignored = i8.a_2.b;
                // The listener gets D(4) before the change is reported through F.
                listener.D(4);
                listener.F(previous, current, 4);
            }
        }
    }

    /**
     * Kind 2 reports a failed download. Any other kind takes the result as the list of downloads
     * found.
     */
    @Override
    public final void e(Object result) {
        switch (this.kind) {
            case 2 -> {
                DownloadUpdate downloadUpdate = (DownloadUpdate) this.first;
                TotalDownloadManager this$0 = (TotalDownloadManager) this.second;
                we.c_2 error = (we.c_2) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
                // A null update skips the ERROR status, but the error value is still passed to
                // Timber.
                if (downloadUpdate != null) {
                    TotalDownloadManager.dispatchStatus(this$0, DownloadStatus.ERROR, downloadUpdate);
                }
                timber.log.Timber.e(error.a());
            }
            default -> {
                ff.n_2 successCallback = (ff.n_2) this.first;
                ff.n_2 failureCallback = (ff.n_2) this.second;
                List list = (List) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "downloads");
                // An empty list becomes REQUEST_DOES_NOT_EXIST on the failure callback. Either
                // callback may be null, and then that outcome is dropped.
                if (!list.isEmpty()) {
                    if (successCallback != null) {
                        successCallback.e(vg.k_2.c0(list));
                    }
                } else if (failureCallback != null) {
                    failureCallback.e(we.c_2.REQUEST_DOES_NOT_EXIST);
                }
            }
        }
    }

    /**
     * Kind 0 binds query arguments to a compiled statement. Any other kind builds the lookup for a
     * Pinterest media URL.
     */
    @Override
    public final Object apply(Object input) {
        switch (this.kind) {
            case 0 -> {
                h_2.b_2 query = (h_2.b_2) this.first;
                p.a_2 function = (p.a_2) this.second;
                w1.c_2 statement = ((w1.a_2) input).b0(query.a);
                int index;
                // bind arguments use 1-based positions
                for (int i = 0; i < query.b.size(); i = index) {
                    index = i + 1;
                    Object arg = query.b.get(i);
                    // Only null, Long, Double, String and byte[] are handled. An argument of any
                    // other type is passed over with no error, and its position is left as it was.
                    if (arg == null) {
                        statement.g1(index);
                    } else if (arg instanceof Long) {
                        statement.v0(index, (Long) arg);
                    } else if (arg instanceof Double) {
                        statement.f0(index, (Double) arg);
                    } else if (arg instanceof String) {
                        statement.Q(index, (String) arg);
                    } else if (arg instanceof byte[]) {
                        statement.B0(index, (byte[]) arg);
                    }
                }
                // The function receives the statement only after every argument has been handled.
                return function.apply(statement);
            }
            default -> {
                PinterestService service = (PinterestService) this.first;
                String mediaUrl = (String) this.second;
                ug.g_2 pair = (ug.g_2) input;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaUrl, "$mediaUrl");
                ContentSelector selector = (ContentSelector) pair.a();
                AppConfig config = (AppConfig) pair.b();
                ShortLinkResolveAction resolveAction = new ShortLinkResolveAction(service, mediaUrl, selector);
                // The short-link lookup subscribes on the service scheduler.
                zf.b_2 redirected = zf.b_2.e(new SubscribeDispatcher(resolveAction, 9), 5).q(service.scheduler);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(redirected, "private fun getRedirecte\u2026scribeOn(scheduler)\n    }");
                // The resolver reuses the same selector and URL, plus the config taken from the
                // second half of the pair.
                return redirected.i(new HtmlContentResolver(service, selector, mediaUrl, config));
            }
        }
    }

    /**
     * Only a successful task with a non-null result changes anything. Failures and null ids leave
     * the reward manager and analytics untouched.
     */
    @Override
    public final void onComplete(Task task) {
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
                rewardAdManager.userId = result;
                FirebaseAnalytics.getInstance(context).setUserId(result);
            }
        }
    }
}
