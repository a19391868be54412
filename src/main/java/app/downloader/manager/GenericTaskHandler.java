/*
 * Bundles many unrelated callbacks in one class. Each interface method casts target, and its own
 * argument, to the type that callback expects, so a handler works only through the method its
 * creator meant. run branches on mode 5, dispatchEvent on 9 and then on 11, and every other value
 * takes their default branch; the other methods ignore mode. The work covers refreshing a list
 * view model, saving an AppConfig to configs.json, cancelling web scrapers, zipping a MediaSingle
 * with a count range, scheduling a messaging topic sync, reporting a download error, notifying
 * delivery listeners, bridging a callback into a single emitter and unpacking messaging task
 * results.
 */
package app.downloader.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import adapter.ItemAdapter;
import app.databinding.BuyItemRewardBinding;
import app.media.extract.ScrapeDeps;
import app.paging.ListViewModel;
import app.reward.redeem.RedeemConfirmAlert;
import app.reward.redeem.RewardAdManager;
import app.scrape.WebViewScrapper;

import app.flavor.ResultCallback;
import combiners.ResultCombiner;
import common.ListFactory;
import delivery.DeliveryContract;
import delivery.MediaEntry;
import delivery.PendingDelivery;
import events.ListenerList;
import functions.SelectionCallback;
import lambda.runtime.ObjectHolder;
import logging.Logger;
import mappers.ResultMapper;
import messaging.TopicSyncer;
import network.ResultEmitterCallback;
import operators.SingleCreate;
import reactive.Emitter;
import reactive.MediaSingle;
import reactive.OnSubscribe;
import rx.Action;
import rx.Consumer;
import rx.Function;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;
import com.code.app.view.main.reward.RewardProfileFragment;
import com.code.app.view.main.reward.model.BuyItem;
import com.code.domain.app.model.AppConfig;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

/**
 * The constructor takes the target first and the mode second, and nothing checks that they match
 * the method later called.
 */
public final class GenericTaskHandler implements ResultCallback,
        ItemAdapter.RefreshListener, Consumer, Action, Function, OnSubscribe, ListenerList.Event, Continuation,
        OnSuccessListener {
    public final int mode;

    public final Object target;

    @Override
    public final void refresh() {
        ((ListViewModel) this.target).fetch();
    }

    public GenericTaskHandler(Object object, int n2) {
        this.mode = n2;
        this.target = object;
    }

    /**
     * FileWriter truncates configs.json in the app's files directory before writing. A
     * serialisation error is logged, not thrown, so a failed write can leave the file empty or
     * partial.
     */
    @Override
    public final void accept(Object object) {
        ScrapeDeps scrapeDeps = (ScrapeDeps) this.target;
        AppConfig config = (AppConfig) object;
        Context context = scrapeDeps.context;
        File file = new File(context.getFilesDir(), "configs.json");
        Writer writer = null;
        try {
            writer = new FileWriter(file);
            scrapeDeps.dataUtils.serializer.toJson(config, AppConfig.class, writer);
        } catch (Throwable throwable) {
            Logger.INSTANCE.error(throwable);
        } finally {
            // writer stays null when the FileWriter constructor throws, so there is nothing to
            // close; any error from flush or close is only logged.
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (Throwable throwable) {
                    Logger.INSTANCE.error(throwable);
                }
            }
        }
    }

    /**
     * Both branches cancel a WebViewScrapper. Mode 5 holds it directly, while any other mode holds
     * it in an ObjectHolder whose element may still be null, which is checked.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 5: {
                WebViewScrapper scrapper = (WebViewScrapper) this.target;
                Logger.INSTANCE.debug("SocialService doOnCancel");
                scrapper.cancel();
                return;
            }
            default: {
                ObjectHolder holder = (ObjectHolder) this.target;
                Logger.INSTANCE.debug("PinterestService doOnCancel");
                WebViewScrapper element = (WebViewScrapper) holder.element;
                if (element != null) {
                    element.cancel();
                }
                return;
            }
        }
    }

    /**
     * Ignores mode and target; the argument must be a MediaSingle.
     */
    @Override
    public final Object apply(Object object) {
        MediaSingle single = (MediaSingle) object;
        // Each error is paired with its retry count (0 to 2); the third error is final.
        return single.zipWith(MediaSingle.range(0, 3), ResultCombiner.INSTANCE).map(ResultMapper.INSTANCE);
    }

    /**
     * Schedules a sync with zero delay only when g.b() is true, the store has a next operation,
     * and the syncer's flag, read under its lock, shows no sync already scheduled.
     */
    @Override
    public final void onSuccess(Object object) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
        TopicSyncer syncer = (TopicSyncer) object;
        if (firebaseMessaging.g.b() && syncer.store.peekNextOperation() != null) {
            boolean scheduled;
            synchronized (syncer) {
                scheduled = syncer.syncScheduled;
            }
            if (!scheduled) {
                syncer.scheduleSync(0L);
            }
        }
    }

    /**
     * Ignores the result object and always dispatches ERROR with an empty DownloadUpdate.
     */
    @Override
    public final void onResult(Object object) {
        TotalDownloadManager totalDownloadManager = (TotalDownloadManager) this.target;
        TotalDownloadManager.dispatchStatus(totalDownloadManager, DownloadStatus.ERROR, new DownloadUpdate());
    }

    /**
     * Mode 9 passes the delivery's suppression reason to the listener; any other mode reports a
     * transition of the media entry with 2 as the second argument.
     */
    @Override
    public final void dispatchEvent(Object object) {
        switch (this.mode) {
            case 9: {
                PendingDelivery pendingDelivery = (PendingDelivery) this.target;
                DeliveryContract.Listener listener = (DeliveryContract.Listener) object;
                listener.onSuppressionChanged(pendingDelivery.suppressionReason);
                return;
            }
            default: {
                MediaEntry mediaEntry = (MediaEntry) this.target;
                DeliveryContract.Listener listener = (DeliveryContract.Listener) object;
                listener.onEntryTransition(mediaEntry, 2);
                return;
            }
        }
    }

    /**
     * The callback runs only if the emitter is not yet disposed. If invoke throws, the error goes
     * to the emitter unless it was disposed meanwhile; if onError itself throws, the original
     * error is logged instead.
     */
    @Override
    public final void subscribe(Emitter emitter) {
        SelectionCallback executor = (SelectionCallback) this.target;
        SingleCreate.CreateEmitter createEmitter = (SingleCreate.CreateEmitter) emitter;
        if (!createEmitter.isDisposed()) {
            try {
                executor.invoke(new ResultEmitterCallback(createEmitter));
            } catch (Throwable throwable) {
                try {
                    if (!createEmitter.isDisposed()) {
                        createEmitter.onError(throwable);
                    }
                } catch (Throwable throwable2) {
                    Log.e("RxUtils", throwable.getMessage(), throwable);
                }
            }
        }
    }

    /**
     * Mode 11 copies the task's outcome into the source, and the try calls leave an already
     * completed source unchanged. A failed task with a null exception ends in a
     * NullPointerException.
     */
    @Override
    public final Object then(Task task) throws Exception {
        switch (this.mode) {
            case 11: {
                TaskCompletionSource source = (TaskCompletionSource) this.target;
                if (task.isSuccessful()) {
                    source.trySetResult(task.getResult());
                } else {
                    Exception exception = task.getException();
                    Objects.requireNonNull(exception);
                    source.trySetException(exception);
                }
                return null;
            }
            default: {
                // getResult rethrows a task failure of type IOException as it is.
                Bundle result = (Bundle) task.getResult(IOException.class);
                if (result == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                // registration_id is taken first and unregistered second. With neither, the error
                // value becomes the IOException message, RST becomes INSTANCE_ID_RESET, and a
                // bundle with no error is logged and reported as SERVICE_NOT_AVAILABLE.
                String string = result.getString("registration_id");
                if (string == null) {
                    string = result.getString("unregistered");
                    if (string == null) {
                        String error = result.getString("error");
                        if ("RST".equals(error)) {
                            throw new IOException("INSTANCE_ID_RESET");
                        }
                        if (error != null) {
                            throw new IOException(error);
                        }
                        Log.w("FirebaseMessaging", "Unexpected response: " + result, new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                }
                return string;
            }
        }
    }
}
