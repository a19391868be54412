/*
 * Holds two objects and a kind number, and each callback casts first and second to the types it
 * needs. Only invoke reads kind. onConsumeResponse, execute and handle assume a fixed pair of
 * types whatever the kind is, so the pair passed to the constructor must suit the interface the
 * instance is used through.
 */
package app.listener;

import com.android.billingclient.api.BillingResult;

import deferred.AnalyticsHost;
import deferred.AnalyticsProvider;

import delivery.DeliveryContract;
import delivery.PendingDelivery;

import eventdata.EventData;

import logging.Logger;

import playback.PlaybackEventListener;

import registry.ListenerRegistry;

import scheduling.EventScheduler;

import selection.SelectionArray;

import sync.SyncGuard;

public final class ResultListener implements SyncGuard.Section, ListenerRegistry.Event, AnalyticsHost.Listener {

    // Selects which of the merged callback bodies runs.
    public final int kind;
    public final Object first;
    public final Object second;

    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        ProductCatalog catalog = (ProductCatalog)this.first;
        HLSFetch purchase = (HLSFetch)this.second;
        // When billingResult.a is 0, the listener, if any, gets the consumed purchase; otherwise
        // the failure is logged and, if a listener is set, reported as a CatalogError carrying
        // billingResult.b and billingResult.a.
        if (billingResult.a == 0) {
            CatalogListener listener = catalog.listener;
            if (listener != null) {
                listener.onConsumed(purchase);
            }
        } else {
            Logger.INSTANCE.error("Handling consumables : Error -> " + billingResult.b);
            CatalogListener listener = catalog.listener;
            if (listener != null) {
                String debugMessage = billingResult.b;
                listener.onError(catalog, new CatalogError(debugMessage, billingResult.a));
            }
        }
    }

    @Override
    public final void invoke(Object target) {
        // Kind 2 passes the delivery's groups along with the selection; kind 3 calls onReleased;
        // kind 4 calls onStarted and then onReady, in that order; any other kind calls
        // onDiscontinuity(0) and then onPositionDiscontinuity with the previous and current
        // presenters and 0.
        switch (this.kind) {
            case 2: {
                PendingDelivery delivery = (PendingDelivery)this.first;
                SelectionArray selection = (SelectionArray)this.second;
                DeliveryContract.DeliveryView view = (DeliveryContract.DeliveryView)target;
                view.onGroupsChanged(delivery.groups, selection);
                return;
            }
            case 3: {
                PlaybackEventListener it = (PlaybackEventListener)target;
                it.onReleased();
                return;
            }
            case 4: {
                PlaybackEventListener it = (PlaybackEventListener)target;
                it.onStarted();
                it.onReady();
                return;
            }
            default: {
                DeliveryContract.DeliveryPresenter previous = (DeliveryContract.DeliveryPresenter)this.first;
                DeliveryContract.DeliveryPresenter current = (DeliveryContract.DeliveryPresenter)this.second;
                DeliveryContract.DeliveryView view = (DeliveryContract.DeliveryView)target;
                view.onDiscontinuity(0);
                view.onPositionDiscontinuity(previous, current, 0);
                return;
            }
        }
    }

    @Override
    public final Object execute() {
        EventScheduler scheduler = (EventScheduler)this.first;
        EventData event = (EventData)this.second;
        // Returns whatever the scheduler's store returns from persisting the event, so the caller
        // of the section gets that value.
        return scheduler.store.persist(event);
    }

    @Override
    public final void handle(final AnalyticsProvider provider) {
        final AnalyticsHost.Listener oldListener = (AnalyticsHost.Listener)this.first;
        final AnalyticsHost.Listener newListener = (AnalyticsHost.Listener)this.second;
        // The old listener always sees the provider before the new one; nesting such pairs chains
        // more listeners in the same fixed order.
        oldListener.handle(provider);
        newListener.handle(provider);
    }

    public ResultListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
