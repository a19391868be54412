/*
 * Handles taps on the More tab's rows by reading the tapped MoreMenuItem from the adapter and
 * branching on its title resource. Branches send feedback, open web, store or social pages through
 * AppUtils or view intents, show the fragment's update sheet, or drive billing through the
 * fragment's iabManager. Most links come from the shared AppConfigHolder.config. The reward-ad and
 * privacy rows first call MainActivity.prepareAction and then run their action 300 ms later
 * through DelayedExecutor.
 */
package more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.code.app.view.main.MainActivity
import com.code.app.view.more.MoreTabFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.download.provider.AppConfigHolder
import app.listener.CatalogError
import app.util.AppUtils
import logging.Logger
import app.util.DelayedExecutor
import recycler.ItemAdapter

/**
 * The More tab's row clicks (target: the MoreTabFragment). It stood in app.promo.CallbackDispatcher,
 * whose other branches are the settings' ringtone click (RingtonePreferenceClick), the promotion's
 * dismiss (codec.CloseDispatcher) and libraries' internals.
 */
class MoreMenuClickHandler(
    val target: Any,
    val tag: Int,
) : ItemAdapter.OnItemClickListener {
    override fun onItemClick(
        param: ItemAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        // target must be a MoreTabFragment; anything else throws a ClassCastException before any
        // branch runs.
        val fragment = target as MoreTabFragment
        // A fragment that is no longer attached to an activity ignores the tap.
        val activity = fragment.activity ?: return
        val rawItem = param.getItem(position)
        val moreItem = rawItem as MoreMenuItem
        val config = AppConfigHolder.config
        // Titles not listed here fall through and the tap does nothing; row_email and row_feedback
        // lead to the same feedback call.
        when (moreItem.titleRes) {
            R.string.action_redeem_ads_removal -> {
                val host = fragment.activity as? MainActivity ?: return
                host.prepareAction()
                // The 300 ms delay gives prepareAction time to take effect before
                // ShowRewardAdAction runs on the fragment.
                DelayedExecutor.runDelayed(300L, ShowRewardAdAction(fragment))
                return
            }
            R.string.row_email -> {
                AppUtils.sendFeedback(activity)
                return
            }
            R.string.row_site -> {
                val host = config.site!!
                AppUtils.openUrl(activity, host)
                return
            }
            R.string.row_feedback -> {
                AppUtils.sendFeedback(activity)
                return
            }
            R.string.row_rate -> {
                val baseActivity: Context = fragment.activity ?: return
                // When the config carries an update URL, the rate row shows the update sheet in
                // place of the store page.
                if (!TextUtils.isEmpty(AppConfigHolder.config.updateUrl)) {
                    fragment.showUpdateSheet()
                    return
                }
                val requireActivity = baseActivity
                val target = Uri.parse(
                    "market://details?id=com.example.app",
                )
                val pageIntent = Intent(Intent.ACTION_VIEW, target)
                // These flags open the store page in its own task and keep it out of this task's
                // history.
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
                // A null developerSite falls back to the fixed store developer page;
                // openUrlOrStore decides how to open it.
                val outgoingUrl = more ?: fallbackUrl
                fragment.openUrlOrStore(activity, outgoingUrl)
                return
            }
            R.string.row_facebook_page -> {
                val activity = fragment.activity ?: return
                val remoteUrl = AppConfigHolder.config.facebookUrl!!
                // An empty Facebook URL ends the tap without any message.
                if (TextUtils.isEmpty(remoteUrl)) {
                    return
                }
                try {
                    val pageManager = activity.packageManager
                    val pageIntent = Intent(Intent.ACTION_VIEW, Uri.parse(remoteUrl))
                    // The URL opens directly only when some installed app resolves the view
                    // intent.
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
                val activity = fragment.activity ?: return
                val remoteUrl = AppConfigHolder.config.twitterUrl!!
                AppUtils.openUrl(activity, remoteUrl)
                return
            }
            R.string.row_restore_purchase -> {
                val verifyBlock = RestoreProductsCallback(fragment)
                // RestoreProductsCallback receives the result of restorePurchases for the
                // fragment.
                val catalog = fragment.iabManager.get()
                catalog.restorePurchases(verifyBlock)
                return
            }
            R.string.row_remove_ads -> {
                val purchaseActivity = fragment.activity ?: return
                val catalog = fragment.iabManager.get()
                val verifyBlock = RemoveAdsCallback(purchaseActivity)
                // Unsupported billing is reported through the callback's onError, so the user sees
                // the same error path as other purchase failures.
                if (!catalog.isSupported()) {
                    verifyBlock.onError(Exception("Billing is not supported"))
                    return
                }
                // The callback and product id are set on the manager before its catalog is read,
                // so the purchase result reaches RemoveAdsCallback.
                catalog.callback = verifyBlock
                catalog.productId = "com.tiktokio.tiktokdownloader.tiktokvideodownloader.remove_ads"
                val productCatalog = catalog.productCatalog ?: return
                // Products not loaded yet are reported through the catalog's listener; with no
                // listener the tap simply ends.
                if (productCatalog.products.isEmpty()) {
                    productCatalog.listener?.onError(productCatalog, CatalogError("Products not fetched"))
                    return
                }
                // The first catalog product whose sku equals the remove-ads id is the one bought.
                val details = productCatalog.products.firstOrNull {
                    it.sku == "com.tiktokio.tiktokdownloader.tiktokvideodownloader.remove_ads"
                }
                if (details == null) {
                    productCatalog.listener?.onError(productCatalog, CatalogError("Product not found"))
                    return
                }
                val iapClient = productCatalog.iapClient
                // Builds the flow parameters for the single product.
                val params = BillingFlowParams.newBuilder().setSkuDetails(details).build()
                val billingResult = iapClient.launchBillingFlow(purchaseActivity, params)
                // A response code of 0 is the billing library's OK; any other code is passed to
                // the catalog listener as a flow error.
                if (billingResult.responseCode != 0) {
                    productCatalog.listener?.onError(productCatalog, CatalogError("Billing flow error"))
                }
                return
            }
            R.string.title_privacy -> {
                val host = fragment.activity as? MainActivity ?: return
                // The literal "tiktok" does not contain "_kc", so prepareAction always runs before
                // the delayed privacy action.
                if (!"tiktok".contains("_kc", false)) {
                    host.prepareAction()
                }
                DelayedExecutor.runDelayed(300L, ShowPrivacyAction(fragment))
                return
            }
        }
    }
}
