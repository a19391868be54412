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
import logging.Logger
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
 * Pairing a tag with the wrong target or parameter fails with ClassCastException.
 */
class CallbackDispatcher(
    val target: Any,
    val tag: Int,
) : x_2,
    CursorProcessor.CursorFunction,
    Preference.OnPreferenceClickListener,
    AnalyticsHost.AvailabilityHandler,
    OnCompleteListener<Any>,
    ListenerRegistry.Callback,
    ItemAdapter.OnItemClickListener,
    ItemAdapter.OnChildClickListener,
    PatternCompiler.MatchScorer,
    PreferenceDialog.DismissListener,
    ChangeListener,
    ClickHandler,
    ListenerBinder.Callback {
    @Suppress("UNCHECKED_CAST")
    override fun onResult(param: Any?) {
        // Any tag other than 7, 8 or 9 falls to the last branch, so target must then be a
        // DeliveryItem.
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
     * The scheduled future is cancelled whatever the task's outcome. Passing false lets it finish
     * if it is already running.
     */
    override fun onComplete(param: Task<Any>) {
        (target as ScheduledFuture<*>).cancel(false)
    }

    override fun onPreferenceClick(param: Preference): Boolean {
        return (target as SettingsActivity.SettingsFragment).openPreference(param, 1234)
    }

    override fun onAnalyticsAvailable(
        param: AnalyticsProvider<AnalyticsConnector>,
    ) {
        val bridge = target as AnalyticsBridge
        val logger = LogHelper.instance
        logger.debug("AnalyticsConnector now available.")
        val connector = param.get()
        val sink = AnalyticsEventForwarder(connector, 1)
        val listenerHolder = AnalyticsListenerHolder()
        // The "clx" origin is tried first and "crash" second. A warning is logged only when the
        // second one succeeds. Null from both means a listener is already registered.
        var registration = connector.registerListener("clx", listenerHolder)
        if (registration == null) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null)
            }
            registration = connector.registerListener("crash", listenerHolder)
            if (registration != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null)
            }
        }
        if (registration != null) {
            logger.debug("Registered Firebase Analytics listener.")
            val subscriber = AnalyticsSubscriber()
            val c = AnalyticsSink(sink)
            // Buffered events are copied into the new subscriber under the same lock as the swap.
            // Code that also locks on bridge sees either the old pair or the new one with every
            // buffered event.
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
            logger.warn(
                "Could not register Firebase Analytics listener; a listener is already registered.",
                null,
            )
        }
    }

    override fun onDismiss(
        param: PreferenceDialog,
        result: DialogResult,
    ) {
        val controller = target as PromotionHelper
        val prefs = controller.getPreferences()
        val key = "LAST_PROMOTION_DISMISS_PREF_KEY"
        // A missing key reads as 0, so the first dismissal stores 1.
        prefs.edit().putInt(key, controller.getPreferences().getInt(key, 0) + 1).apply()
        controller.showing = false
    }

    override fun evaluateMatch(param: Any?): Int {
        val n = param as PatternMatcher
        return try {
            // Returns 1 on a match, 0 on no match, and -1 when the query throws.
            if (n.matches(target as PatternHolder)) 1 else 0
        } catch (e: PatternCompiler.QueryException) {
            -1
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(param: Any?): Any? {
        return when (tag) {
            4 -> {
                val oldValue = param as MediaSingle<Any?>
                oldValue
                    .combineWith(MediaSingle.empty(), ResultCombiner.INSTANCE)
                    .map(ResultMapper.INSTANCE)
            }
            5 -> {
                val self = target as TwitchScraperHub
                // The token is stored even when null, which clears any earlier one.
                val token = param as TwitchToken?
                self.twitchToken = token
                if (token != null) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // expiresIn becomes an absolute time. For example, expiresIn 3600000 at now
                    // 1000000 gives expiresAt 4600000.
                    token.setExpiresAt(token.getExpiresIn() + currentTimeMillis)
                }
                MediaSingle.just(true)
            }
            else -> {
                val self = target as CursorProcessor
                val cursor = param as Cursor
                // Column 0 is read as the index and column 1 as the device id. Every row is
                // recorded as MESSAGE_TOO_OLD. The cursor is not closed here, so the caller keeps
                // ownership of it.
                while (cursor.moveToNext()) {
                    val index = cursor.getInt(0)
                    val deviceId = cursor.getString(1)
                    self.recordDrop(index, DropLog.MessageCode.MESSAGE_TOO_OLD, deviceId)
                }
                null
            }
        }
    }

    override fun onItemClick(
        param: ItemAdapter,
        view: View,
        position: Int,
    ) {
        val fragment = target as MoreTabFragment
        // A detached fragment has no activity, and every row is then ignored.
        val activity = fragment.getActivity() ?: return
        val rawItem = param.getItem(position)
        val moreItem = rawItem as MoreMenuItem
        val config = AppConfigHolder.config
        when (moreItem.titleRes) {
            R.string.action_redeem_ads_removal -> {
                // This row and the privacy row act only when hosted in MainActivity.
                val host = fragment.getActivity() as? MainActivity ?: return
                host.prepareAction()
                // The reward ad starts 300 ms after prepareAction.
                DelayedExecutor.runDelayed(300L, ShowRewardAdAction(fragment))
                return
            }
            R.string.row_email -> {
                AppUtils.sendFeedback(activity)
                return
            }
            R.string.row_site -> {
                // site must be configured, because null throws here.
                val host = config.site!!
                AppUtils.openUrl(activity, host)
                return
            }
            R.string.row_feedback -> {
                AppUtils.sendFeedback(activity)
                return
            }
            R.string.row_rate -> {
                val baseActivity: Context = fragment.getActivity() ?: return
                // A non-empty updateUrl turns the rate row into the update sheet.
                if (!TextUtils.isEmpty(AppConfigHolder.config.updateUrl)) {
                    fragment.showUpdateSheet()
                    return
                }
                val requireActivity = baseActivity
                val target = Uri.parse(
                    "market://details?id=com.example.app",
                )
                val pageIntent = Intent(Intent.ACTION_VIEW, target)
                // NO_HISTORY keeps the store page off the back stack. NEW_TASK, MULTIPLE_TASK and
                // NEW_DOCUMENT open it in its own task, so back returns to this app.
                val googlePlayFlags =
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                pageIntent.addFlags(googlePlayFlags)
                try {
                    requireActivity.startActivity(pageIntent)
                } catch (e: ActivityNotFoundException) {
                    requireActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "https://play.google.com/store/apps/details?id=com.example.app",
                            ),
                        ),
                    )
                }
                return
            }
            R.string.row_version -> {
                fragment.showUpdateSheet()
                return
            }
            R.string.row_more_apps -> {
                val more = config.developerSite
                val fallbackUrl = "https://play.google.com/store/apps/dev?id=0000000000000000000"
                // A null developerSite falls back to the store developer page.
                val outgoingUrl = more ?: fallbackUrl
                fragment.openUrlOrStore(activity, outgoingUrl)
                return
            }
            R.string.row_facebook_page -> {
                val activity = fragment.getActivity() ?: return
                // A null facebookUrl throws before the try below, and an empty one just returns.
                val remoteUrl = AppConfigHolder.config.facebookUrl!!
                if (TextUtils.isEmpty(remoteUrl)) {
                    return
                }
                try {
                    val pageManager = activity.packageManager
                    val pageIntent = Intent(Intent.ACTION_VIEW, Uri.parse(remoteUrl))
                    if (pageIntent.resolveActivity(pageManager) != null) {
                        activity.startActivity(pageIntent)
                        return
                    }
                    Logger.debug("No facebook installed")
                    if (remoteUrl.startsWith("fb://page/", false)) {
                        val remoteId = remoteUrl.replace("fb://page/", "")
                        val fallbackUrl = "https://www.facebook.com/pg/$remoteId"
                        AppUtils.openUrl(activity, fallbackUrl)
                    }
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.error_no_activity_handler),
                        Toast.LENGTH_SHORT,
                    ).show()
                    Logger.error(e)
                } catch (e: Exception) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.error_general),
                        Toast.LENGTH_SHORT,
                    ).show()
                    Logger.error(e)
                }
                return
            }
            R.string.row_twitter_address -> {
                val activity = fragment.getActivity() ?: return
                // twitterUrl must be configured, because null throws here.
                val remoteUrl = AppConfigHolder.config.twitterUrl!!
                AppUtils.openUrl(activity, remoteUrl)
                return
            }
            R.string.row_restore_purchase -> {
                val verifyBlock = RestoreProductsCallback(fragment)
                val catalog = fragment.getIabManager().get()
                catalog.restorePurchases(verifyBlock)
                return
            }
            R.string.row_remove_ads -> {
                val purchaseActivity = fragment.getActivity() ?: return
                val catalog = fragment.getIabManager().get()
                val verifyBlock = RemoveAdsCallback(purchaseActivity)
                // Lack of billing support is reported through the callback, not thrown.
                if (!catalog.isSupported()) {
                    verifyBlock.onError(Exception("Billing is not supported"))
                    return
                }
                // callback and productId are assigned before the catalog checks, so they stay set
                // even when a check below returns early.
                catalog.callback = verifyBlock
                catalog.productId = "com.tiktokio.tiktokdownloader.tiktokvideodownloader.remove_ads"
                // A missing catalog returns silently. An empty product list and an absent SKU are
                // reported to the listener with different messages.
                val productCatalog = catalog.productCatalog ?: return
                if (productCatalog.products.isEmpty()) {
                    productCatalog.listener?.onCatalogError(productCatalog, CatalogError("Products not fetched"))
                    return
                }
                val details = productCatalog.products.firstOrNull {
                    it.sku == "com.tiktokio.tiktokdownloader.tiktokvideodownloader.remove_ads"
                }
                if (details == null) {
                    productCatalog.listener?.onCatalogError(productCatalog, CatalogError("Product not found"))
                    return
                }
                val iapClient = productCatalog.iapClient
                // Builds the flow parameters for the single product and validates them.
                val list = ArrayList<SkuDetails?>()
                list.add(details)
                if (list.isEmpty()) {
                    throw IllegalArgumentException("Details of the products must be provided.")
                }
                if (list.contains(null)) {
                    throw IllegalArgumentException("SKU cannot be null.")
                }
                if (list.size > 1) {
                    val first = list[0]!!
                    val firstType = first.type
                    for (index in 0 until list.size) {
                        val other = list[index]!!
                        // play_pass_subs is exempt from the same-type and same-package rules on
                        // either side of the comparison.
                        if (firstType != "play_pass_subs" &&
                            other.type != "play_pass_subs" &&
                            firstType != other.type
                        ) {
                            throw IllegalArgumentException("SKUs should have the same type.")
                        }
                    }
                    val firstPackage = first.c()
                    for (index in 0 until list.size) {
                        val other = list[index]!!
                        if (firstType != "play_pass_subs" &&
                            other.type != "play_pass_subs" &&
                            firstPackage != other.c()
                        ) {
                            throw IllegalArgumentException("All SKUs must have the same package name.")
                        }
                    }
                }
                val params = com.android.billingclient.api.d_2()
                params.a = !list[0]!!.c().isEmpty()
                params.b = null
                params.d = null
                params.c = null
                params.e = 0
                params.g = ArrayList(list)
                params.h = false
                params.f = zzu.zzh()
                // Every failure path passes its result to iapClient.d before returning it. Only
                // the path that starts the buy intent falls through to g_2.j.
                val billingResult = run launch@{
                    if (!iapClient.a()) {
                        val result = com.android.billingclient.api.g_2.k
                        iapClient.d(result)
                        return@launch result
                    }
                    val skuList = ArrayList<SkuDetails?>()
                    skuList.addAll(params.g)
                    val productParamsList = params.f
                    val firstDetails = zzz.zza(skuList, null) as SkuDetails
                    val productParams = zzz.zza(productParamsList, null) as com.android.billingclient.api.c_2?
                    val sku = firstDetails.sku
                    val skuType = firstDetails.type
                    if (skuType == "subs" && !iapClient.h) {
                        zzb.zzn("BillingClient", "Current client doesn't support subscriptions.")
                        val result = com.android.billingclient.api.g_2.m
                        iapClient.d(result)
                        return@launch result
                    }
                    // Any non-default flow parameter (h, b, d, non-zero e, or a, which is true
                    // when the first SKU's c() is non-empty) requires iapClient.j. Without j the
                    // purchase is refused here.
                    if (!(!params.h && params.b == null && params.d == null && params.e == 0 && !params.a) &&
                        !iapClient.j
                    ) {
                        zzb.zzn("BillingClient", "Current client doesn't support extra params for buy intent.")
                        val result = com.android.billingclient.api.g_2.g
                        iapClient.d(result)
                        return@launch result
                    }
                    if (skuList.size > 1 && !iapClient.o) {
                        zzb.zzn("BillingClient", "Current client doesn't support multi-item purchases.")
                        val result = com.android.billingclient.api.g_2.o
                        iapClient.d(result)
                        return@launch result
                    }
                    if (!productParamsList.isEmpty() && !iapClient.p) {
                        zzb.zzn("BillingClient", "Current client doesn't support purchases with ProductDetails.")
                        val result = com.android.billingclient.api.g_2.q
                        iapClient.d(result)
                        return@launch result
                    }
                    val alternativeBilling = iapClient.r
                    if (alternativeBilling && !iapClient.j) {
                        zzb.zzn("BillingClient", "Current client doesn't support alternative billing.")
                        val result = com.android.billingclient.api.g_2.r
                        iapClient.d(result)
                        return@launch result
                    }
                    val launchActivity: Activity
                    val future: Future<*>
                    if (iapClient.j) {
                        // The extras bundle is built only when iapClient.j is set. Otherwise
                        // BillingQueryTask gets just sku and skuType.
                        val bundle = zzb.zzf(params, iapClient.k, iapClient.q, alternativeBilling, iapClient.b)
                        if (!skuList.isEmpty()) {
                            val detailsTokens = ArrayList<String>()
                            val offerIdTokens = ArrayList<String>()
                            val offerIds = ArrayList<String>()
                            val offerTypes = ArrayList<Int>()
                            val serializedDocIds = ArrayList<String>()
                            var hasOfferIdToken = false
                            var hasOfferId = false
                            var hasOfferType = false
                            var hasDocId = false
                            for (entry in skuList) {
                                val skuDetails = entry!!
                                // skuDetailsToken is added only when non-empty, so detailsTokens
                                // can be shorter than skuList. The offer lists below get one entry
                                // per SKU, blanks included, so their indexes line up with skuList.
                                if (!skuDetails.b.optString("skuDetailsToken").isEmpty()) {
                                    detailsTokens.add(skuDetails.b.optString("skuDetailsToken"))
                                }
                                var offerIdToken = skuDetails.b.optString("offerIdToken")
                                if (offerIdToken.isEmpty()) {
                                    // The camel-case key is read first, and the snake-case key is
                                    // used only when it is empty.
                                    offerIdToken = skuDetails.b.optString("offer_id_token")
                                }
                                val offerId = skuDetails.b.optString("offer_id")
                                val offerType = skuDetails.b.optInt("offer_type")
                                val serializedDocId = skuDetails.b.optString("serializedDocid")
                                offerIdTokens.add(offerIdToken)
                                hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                                offerIds.add(offerId)
                                hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                                offerTypes.add(offerType)
                                hasOfferType = hasOfferType or (offerType != 0)
                                hasDocId = hasDocId or !TextUtils.isEmpty(serializedDocId)
                                serializedDocIds.add(serializedDocId)
                            }
                            launchActivity = purchaseActivity
                            // Each list goes into the bundle only when at least one entry is
                            // non-empty or, for offer types, non-zero.
                            if (!detailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", detailsTokens)
                            }
                            if (hasOfferIdToken) {
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                            }
                            if (hasOfferType) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                            }
                            if (hasDocId) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds)
                            }
                            // The first SKU travels as sku. Only entries from index 1 onward go
                            // into additionalSkus, e.g. three SKUs give two additional entries.
                            if (skuList.size > 1) {
                                val additionalSkus = ArrayList<String>(skuList.size - 1)
                                val additionalSkuTypes = ArrayList<String>(skuList.size - 1)
                                for (index in 1 until skuList.size) {
                                    additionalSkus.add(skuList[index]!!.sku)
                                    additionalSkuTypes.add(skuList[index]!!.type)
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus)
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                            }
                        } else {
                            launchActivity = purchaseActivity
                            val additionalSkus = ArrayList<String>(productParamsList.size - 1)
                            val additionalSkuTypes = ArrayList<String>(productParamsList.size - 1)
                            val detailsTokens = ArrayList<String>()
                            val offerIdTokens = ArrayList<String>()
                            if (productParamsList.size > 0) {
                                productParamsList[0] as com.android.billingclient.api.c_2
                                throw NullPointerException()
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                            if (!detailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", detailsTokens)
                            }
                            if (!additionalSkus.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkus)
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                            }
                        }
                        // Offer id tokens require iapClient.m, so a bundle carrying them is
                        // refused without it.
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !iapClient.m) {
                            val result = com.android.billingclient.api.g_2.p
                            iapClient.d(result)
                            return@launch result
                        }
                        val hasPackageName: Boolean
                        if (!TextUtils.isEmpty(firstDetails.c())) {
                            bundle.putString("skuPackageName", firstDetails.c())
                            hasPackageName = true
                        } else {
                            if (productParams != null) {
                                throw NullPointerException()
                            }
                            hasPackageName = false
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null)
                        }
                        // A PROXY_PACKAGE extra on the purchase activity's own intent is forwarded
                        // with its version name. An uninstalled package records the literal
                        // "package not found".
                        val launchIntent = launchActivity.intent
                        if (launchIntent == null) {
                            zzb.zzn("BillingClient", "Activity's intent is null.")
                        } else if (!TextUtils.isEmpty(launchIntent.getStringExtra("PROXY_PACKAGE"))) {
                            val proxyPackage = launchIntent.getStringExtra("PROXY_PACKAGE")
                            bundle.putString("proxyPackage", proxyPackage)
                            try {
                                bundle.putString(
                                    "proxyPackageVersion",
                                    iapClient.e.packageManager.getPackageInfo(proxyPackage!!, 0).versionName,
                                )
                            } catch (e: PackageManager.NameNotFoundException) {
                                bundle.putString("proxyPackageVersion", "package not found")
                            }
                        }
                        // The first matching condition sets the version, so these checks must stay
                        // in this order.
                        val apiVersion = if (iapClient.p && !productParamsList.isEmpty()) {
                            17
                        } else if (iapClient.n && hasPackageName) {
                            15
                        } else if (iapClient.k) {
                            9
                        } else if (params.h) {
                            7
                        } else {
                            6
                        }
                        // The same 5000 ms bound is passed to the executor and to future.get
                        // below.
                        future = iapClient.f(
                            BillingFlowTask(iapClient, apiVersion, sku, skuType, params, bundle),
                            5000L,
                            null,
                            iapClient.c,
                        )
                    } else {
                        launchActivity = purchaseActivity
                        future = iapClient.f(BillingQueryTask(iapClient, sku, skuType), 5000L, null, iapClient.c)
                    }
                    try {
                        // A timeout and a cancellation both map to g_2.l. Any other exception maps
                        // to g_2.k.
                        val bundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle
                        val responseCode = zzb.zzb(bundle, "BillingClient")
                        val debugMessage = zzb.zzj(bundle, "BillingClient")
                        // A non-zero response code is returned as an e_2 that carries the code and
                        // debug message instead of a fixed result.
                        if (responseCode != 0) {
                            zzb.zzn(
                                "BillingClient",
                                StringBuilder(52)
                                    .append("Unable to buy item, Error response code: ")
                                    .append(responseCode).toString(),
                            )
                            val result = com.android.billingclient.api.e_2()
                            result.a = responseCode
                            result.b = debugMessage
                            iapClient.d(result)
                            return@launch result
                        }
                        // The BUY_INTENT PendingIntent from the response is started through
                        // ProxyBillingActivity, from the activity that requested the purchase.
                        val buyIntent = Intent(launchActivity, ProxyBillingActivity::class.java)
                        buyIntent.putExtra("BUY_INTENT", bundle.getParcelable<PendingIntent>("BUY_INTENT"))
                        launchActivity.startActivity(buyIntent)
                    } catch (e: TimeoutException) {
                        zzb.zzo("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                        val result = com.android.billingclient.api.g_2.l
                        iapClient.d(result)
                        return@launch result
                    } catch (e: CancellationException) {
                        zzb.zzo("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                        val result = com.android.billingclient.api.g_2.l
                        iapClient.d(result)
                        return@launch result
                    } catch (e: Exception) {
                        zzb.zzo("BillingClient", "Exception while launching billing flow. Try to reconnect", e)
                        val result = com.android.billingclient.api.g_2.k
                        iapClient.d(result)
                        return@launch result
                    }
                    com.android.billingclient.api.g_2.j
                }
                // Any non-zero code, including the refusals above, reaches the catalog listener as
                // one generic "Billing flow error".
                if (billingResult.a != 0) {
                    productCatalog.listener?.onCatalogError(productCatalog, CatalogError("Billing flow error"))
                }
                return
            }
            R.string.title_privacy -> {
                val host = fragment.getActivity() as? MainActivity ?: return
                // "tiktok" never contains "_kc", so prepareAction always runs before the delayed
                // privacy action.
                if (!"tiktok".contains("_kc", false)) {
                    host.prepareAction()
                }
                DelayedExecutor.runDelayed(300L, ShowPrivacyAction(fragment))
                return
            }
        }
    }
}
