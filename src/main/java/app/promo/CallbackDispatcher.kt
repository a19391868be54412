/*
 * Routes callbacks from several unrelated interfaces through one class that holds a target object
 * and an integer tag, both fixed at construction. onResult and apply branch on tag to choose how
 * target and param are cast. finish, onComplete, onAnalyticsAvailable and evaluateMatch ignore tag
 * and cast target to one fixed type. The dispatcher changes none of its own fields, and each
 * branch writes only into target, param or objects reached through them.
 */
package app.promo

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.preference.Preference
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.SkuDetails
import com.code.app.view.main.MainActivity
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.settings.SettingsActivity
import com.code.data.model.twitch.TwitchToken
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.internal.play_billing.zzu
import com.google.android.gms.internal.play_billing.zzz
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.inmobi.media.cw
import com.inmobi.media.x_2
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import d8.DeliveryContract
import d8.DeliveryItem
import d8.PatternHolder
import d8.PendingDelivery
import ea.ListenerRegistry
import h9.ListenerBinder
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import app.media.extract.TwitchScraperHub
import s3.BillingFlowTask
import s3.BillingQueryTask
import w8.PatternCompiler
import w8.PatternMatcher
import z7.CursorProcessor
import more.MoreMenuItem
import more.RemoveAdsCallback
import more.RestoreProductsCallback
import more.ShowPrivacyAction
import more.ShowRewardAdAction
import app.download.provider.AppConfigHolder
import app.listener.CatalogError
import app.util.AppUtils
import ni.Logger
import l4.LogHelper
import w7.DropLog
import app.codec.ResultCombiner
import app.codec.ResultMapper
import zf.MediaSingle
import wc.AnalyticsHost
import wc.AnalyticsProvider
import xb.AnalyticsConnector
import cc.AnalyticsSink
import cc.AnalyticsSubscriber
import g2.AnalyticsEventForwarder
import ac.AnalyticsBridge
import ac.AnalyticsListenerHolder
import db.DelayedExecutor
import e8.ViewHolderBinder
import u4.ItemAdapter
import a3.PreferenceDialog
import a3.DialogResult
import cg.ClickHandler
import k7.ChangeListener

/**
 * Each instance handles one case chosen by tag, and target is cast to the type that case expects.
 * Pairing a tag with the wrong target or parameter fails with ClassCastException. The app's cases
 * stand in RingtonePreferenceClick, codec.CloseDispatcher and more.MoreMenuClickHandler.
 */
class CallbackDispatcher(
    val target: Any,
    val tag: Int,
) : x_2,
    CursorProcessor.CursorFunction,
    AnalyticsHost.AvailabilityHandler,
    OnCompleteListener<Any>,
    ListenerRegistry.Callback,
    PatternCompiler.MatchScorer,
    ChangeListener,
    ClickHandler,
    ListenerBinder.Callback {
    @Suppress("UNCHECKED_CAST")
    override fun onResult(param: Any?) {
        // Tag 7 forwards the pending delivery's active flag and state to the view. Tag 8 passes
        // target as the whole item list. Tag 9 ignores target and only notifies the binder. Any
        // other tag sends target as a single DeliveryItem with the fixed value 1.
        when (tag) {
            7 -> {
                val pending = target as PendingDelivery
                (param as DeliveryContract.DeliveryView).onStateChanged(pending.active, pending.state)
            }
            8 -> {
                (param as DeliveryContract.DeliveryView).onItemsChanged(target as List<*>)
            }
            9 -> {
                (param as ViewHolderBinder).notifyChanged()
            }
            else -> {
                (param as DeliveryContract.DeliveryView).onItemChanged(target as DeliveryItem, 1)
            }
        }
    }

    override fun finish() {
        cw.a(target as cw)
    }

    /**
     * The task is never inspected, so the scheduled future is cancelled after success, failure or
     * cancellation alike; passing false lets a run already in progress finish rather than
     * interrupting it.
     */
    override fun onComplete(param: Task<Any>) {
        (target as ScheduledFuture<*>).cancel(false)
    }

    override fun onAnalyticsAvailable(
        param: AnalyticsProvider<AnalyticsConnector>,
    ) {
        // The listener is registered with the "clx" origin first and falls back to "crash". The
        // subscriber and sink are wired into the listener holder and the bridge only when one of
        // those registrations returns a handle.
        val bridge = target as AnalyticsBridge
        val logger = LogHelper.instance
        logger.debug("AnalyticsConnector now available.")
        val connector = param.get()
        val sink = AnalyticsEventForwarder(connector, 1)
        val listenerHolder = AnalyticsListenerHolder()
        var registration = connector.registerListener("clx", listenerHolder)
        if (registration == null) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null)
            }
            registration = connector.registerListener("crash", listenerHolder)
            // A non-null result here means only the "crash" origin accepted the listener, which
            // triggers the warning.
            if (registration != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null)
            }
        }
        if (registration != null) {
            logger.debug("Registered Firebase Analytics listener.")
            val subscriber = AnalyticsSubscriber()
            val c = AnalyticsSink(sink)
            // Copying bridge.items and assigning the new subscriber and sink all happen under the
            // bridge's lock. Other code that synchronizes on bridge therefore never sees the new
            // pair before the buffered events have been copied into it.
            synchronized(bridge) {
                val iterator = bridge.items.iterator()
                while (iterator.hasNext()) {
                    val event = iterator.next()
                    subscriber.add(event)
                }
                listenerHolder.subscriber = subscriber
                listenerHolder.sink = c
                bridge.subscriber = subscriber
                bridge.sink = c
            }
        } else {
            // This branch runs when both the "clx" and "crash" registrations returned null.
            logger.warn(
                "Could not register Firebase Analytics listener; a listener is already registered.",
                null,
            )
        }
    }

    override fun evaluateMatch(param: Any?): Int {
        // The match outcome maps to 1 for a match and 0 for none. It becomes -1 when the matcher
        // throws QueryException, so callers can tell a failed query from a plain miss.
        val n = param as PatternMatcher
        return try {
            if (n.matches(target as PatternHolder)) 1 else 0
        } catch (e: PatternCompiler.QueryException) {
            -1
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(param: Any?): Any? {
        // Tag 4 combines param with an empty MediaSingle and maps the result. Tag 5 stores a
        // Twitch token on the hub. Any other tag drains a cursor into drop records and returns
        // null.
        return when (tag) {
            4 -> {
                val oldValue = param as MediaSingle<Any?>
                oldValue
                    .combineWith(MediaSingle.empty(), ResultCombiner.INSTANCE)
                    .map(ResultMapper.INSTANCE)
            }
            5 -> {
                val self = target as TwitchScraperHub
                val token = param as TwitchToken?
                self.twitchToken = token
                // A null token is still stored, which clears the hub's token, and the branch still
                // yields true.
                if (token != null) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // expiresIn is added to the current epoch milliseconds to give an absolute
                    // expiry; with expiresIn 5000 at time 1,700,000, expiresAt becomes 1,705,000.
                    token.setExpiresAt(token.getExpiresIn() + currentTimeMillis)
                }
                MediaSingle.just(true)
            }
            else -> {
                val self = target as CursorProcessor
                val cursor = param as Cursor
                // moveToNext advances from the cursor's current position, so a fresh cursor yields
                // every row and an empty one records nothing. Each row supplies an int from column
                // 0 and a string from column 1, and each is recorded with MESSAGE_TOO_OLD.
                while (cursor.moveToNext()) {
                    val index = cursor.getInt(0)
                    val deviceId = cursor.getString(1)
                    self.recordDrop(index, DropLog.MessageCode.MESSAGE_TOO_OLD, deviceId)
                }
                null
            }
        }
    }
}
