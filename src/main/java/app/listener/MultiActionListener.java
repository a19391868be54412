/*
 * One class implements many callback interfaces, and the constructor stores only an owner and a
 * kind number. apply and invoke branch on kind. The other callbacks ignore kind and cast owner to
 * the one type they expect. A caller must pair the owner's type and the kind with the interface
 * the instance is registered under, or a cast throws ClassCastException.
 */
package app.listener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import app.downloader.manager.MultiActionHandler;

import bridge.AnalyticsBridge;

import collections.EmptyList;
import collections.ListUtils;

import com.android.billingclient.api.BillingResult;
import com.code.app.view.custom.EmptyMessageView;
import com.code.app.view.download.DownloadListFragment;
import com.code.app.view.main.listinput.ListInputViewModel;
import com.code.app.view.more.settings.HostnameValidator;
import com.code.app.view.more.settings.ListPreferenceSaver;
import com.code.app.view.more.settings.SettingsActivity;
import com.code.app.view.more.settings.UrlHostExtractor;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import delivery.DeliveryConstants;
import delivery.DeliveryContract;
import delivery.DeliveryMetadata;
import delivery.DeliveryWorker;
import delivery.PendingDelivery;

import dialogs.ListFactory;

import events.AnalyticsConverter;
import events.AnalyticsItem;
import events.DisabledConverter;

import functions.Callback3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import listinput.AddItemClickListener;
import ui.dialog.AlertDialogLambda;
import listinput.InputActionListener;
import ui.dialog.ListInputAdapter;
import ui.dialog.ListInputItem;

import loader.Loader;

import logging.Logger;

import observe.ResultObserver;

import registry.ListenerRegistry;

import response.RequestResult;
import app.flavor.ResultCallback;

import app.codec.ResultAdapter;
import retry.RetryCombiners;

import rx.MediaSingle;

import rxfunctions.Mapper;

import store.CursorProcessor;

import text.StringUtils;

import transport.DroppedEvent;

import upload.ListTypeToken;

import util.ActivityUtils;

public final class MultiActionListener implements ResultObserver, ResultCallback, ActivityResultCallback, Preference.OnPreferenceClickListener, Mapper, CursorProcessor.CursorFunction, DeliveryWorker.UpdateListener, ListenerRegistry.Event, Loader.Callback, AnalyticsConverter, OnCompleteListener {

    // Selects which of the merged callback bodies runs.
    public final int kind;
    public final Object owner;

    @Override
    public final void onComplete(Task task) {
        // Completion only forwards to finish(); the task's result or failure is never inspected.
        ListTypeToken.Completion completion = (ListTypeToken.Completion)this.owner;
        completion.finish();
    }

    @Override
    public final Object apply(Object object) {
        switch (this.kind) {
            // Kinds 5 and 4 zip the incoming MediaSingle with attemptRange() through a combiner,
            // then flatMap through the matching ResultAdapter: kind 5 uses the TWITCH pair and
            // kind 4 the PINTEREST pair.
            case 5: {
                MediaSingle it = (MediaSingle)object;
                return it.zipWith(MediaSingle.attemptRange(), RetryCombiners.TWITCH)
                        .flatMap(ResultAdapter.TWITCH);
            }
            case 4: {
                MediaSingle it2 = (MediaSingle)object;
                return it2.zipWith(MediaSingle.attemptRange(), RetryCombiners.PINTEREST)
                        .flatMap(ResultAdapter.PINTEREST);
            }
            // Any other kind treats owner as a CursorProcessor and the input as a Cursor whose
            // column 0 is an int id and column 1 a task id string.
            default: {
                CursorProcessor processor = (CursorProcessor)this.owner;
                Cursor cursor = (Cursor)object;
                // Each remaining row is recorded as dropped with MAX_RETRIES_REACHED; an empty
                // cursor records nothing, and this branch returns null.
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String taskId = cursor.getString(1);
                    processor.recordDroppedEvent(id, DroppedEvent.MessageCode.MAX_RETRIES_REACHED, taskId);
                }

                return null;
            }
        }
    }

    @Override
    public final void addEvent(final AnalyticsItem event) {
        final AnalyticsBridge bridge = (AnalyticsBridge)this.owner;
        // Locking on the bridge makes the converter check, the pending-list add and the forward
        // one step for any other code that locks the same bridge.
        synchronized (bridge) {
            // While the converter is a DisabledConverter, the event is also kept in pendingEvents;
            // in every case it is then passed to the current converter.
            if (bridge.converter instanceof DisabledConverter) {
                bridge.pendingEvents.add(event);
            }
            bridge.converter.addEvent(event);
        }
    }

    @Override
    public final void invoke(Object listener) {
        // Each branch casts the listener to DeliveryView: kind 9 sends the owner's metadata, kind
        // 8 the owner's parameters, and any other kind the metadata reached through
        // callback.this$0.
        switch (this.kind) {
            case 9: {
                DeliveryMetadata metadata = (DeliveryMetadata)this.owner;
                ((DeliveryContract.DeliveryView)listener).onMetadataChanged(metadata);
                return;
            }
            case 8: {
                PendingDelivery delivery = (PendingDelivery)this.owner;
                ((DeliveryContract.DeliveryView)listener).onParametersChanged(delivery.parameters);
                return;
            }
            default: {
                DeliveryConstants.Callback callback = (DeliveryConstants.Callback)this.owner;
                ((DeliveryContract.DeliveryView)listener).onMetadataChanged(callback.this$0.metadata);
                return;
            }
        }
    }

    @Override
    public final void onResult(Object result) {
        Callback3 callback = (Callback3)this.owner;
        RequestResult.Response response = (RequestResult.Response)result;
        // The response body and code become the first two arguments; the third is always null.
        callback.invoke(response.body, response.code, null);
    }

    @Override
    public final void onActivityResult(Object result) {
        Fragment fragment = (DownloadListFragment)this.owner;
        Boolean granted = (Boolean)result;
        FragmentActivity activity = fragment.getActivity();
        // getActivity() returns null when the fragment is not attached, and then no message is
        // shown; otherwise the text ends with the Boolean, e.g. "Permission granted true".
        if (activity != null) {
            ActivityUtils.showMessage(activity, "Permission granted " + granted);
        }
    }

    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        ProductCatalog catalog = (ProductCatalog)this.owner;
        // Branches on billingResult.a: 0 hands the purchases to the catalog, 7 reports a
        // CatalogError built from billingResult.b and billingResult.a if a listener is set, -1
        // asks the catalog to reconnect, and any other value is only logged.
        switch (billingResult.a) {
            case 0: {
                // With 0 and a null purchase list, nothing happens.
                if (purchases != null) {
                    catalog.handlePurchases(purchases);
                }
                break;
            }
            case 7: {
                CatalogListener listener = catalog.listener;
                if (listener != null) {
                    String debugMessage = billingResult.b;
                    listener.onError(catalog, new CatalogError(debugMessage, billingResult.a));
                }
                break;
            }
            case -1: {
                catalog.reconnect();
                break;
            }
            default: {
                Logger.INSTANCE.error("Purchase update : " + billingResult.b);
            }
        }

    }

    public MultiActionListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
