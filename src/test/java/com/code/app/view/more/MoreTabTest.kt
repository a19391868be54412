/*
 * Tests the More tab over a MoreGraph. It checks which rows appear for a given config and purchase
 * state, the update sheet that appears when the config has an updateUrl, the toolbar actions, what
 * each row click starts, and the redeem row's reward flow. config is an AppConfig JSON with site,
 * social, privacy and other-app entries; tests that need less pass smaller JSON. Purchases and
 * products go into BillingClient.Store, which emptyStore clears after each test so that one test's
 * purchase cannot remove another test's ad rows. Results are read from Robolectric shadows:
 * started intents, toasts, shown dialogs, DownloadManager requests and the WebView's last URL.
 */
package com.code.app.view.more

import android.content.Intent
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import app.billing.BillingManager
import com.code.app.view.main.reward.model.Reward
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // its own graph, not the app's start
class MoreTabTest {
    private val config = """{"versionCode":202207221,"versionName":"22.8.1","rwdBis":"x","site":"https://site.test",
        "facebookUrl":"https://facebook.test/page","twitterUrl":"https://twitter.test/app","privacy":"https://site.test/privacy.html",
        "appListTitle":"Other apps","apps":[{"title":"Other app","link":"https://store.test/other"}]}"""

    @After
    fun emptyStore() = BillingClient.Store.clear()

    /**
     * Resolves a string resource through the graph's context, so the expected titles follow the
     * resources.
     */
    private fun s(graph: MoreGraph, id: Int) = graph.context.getString(id)

    @Test
    fun rowsFollowTheConfigTheAdSwitchAndTheRemoveAdsPurchase() {
        val graph = MoreGraph(config)
        val tab = graph.moreTab()
        // Compares the first ten laid-out titles plus the adapter's last item title. With ads on,
        // that last title is the config's appListTitle followed by " (Ad)", and its laid-out view
        // is the MoreAppView used in rowClicksOpenTheirPlaces.
        assertEquals(listOf(s(graph, R.string.row_version) + " 22.7.22 ", s(graph, R.string.row_rate), s(graph, R.string.action_redeem_ads_removal),
            s(graph, R.string.row_remove_ads), s(graph, R.string.row_restore_purchase), s(graph, R.string.row_email), s(graph, R.string.title_privacy),
            s(graph, R.string.row_site), s(graph, R.string.row_facebook_page), s(graph, R.string.row_twitter_address), "Other apps (Ad)"),
            graph.rows(tab).take(10) + listOf(tab.adapter.items.last().title))
        // One of the version row's shown texts ends with a newline followed by the config's
        // versionName.
        assertTrue(texts(graph.rowViews(tab)[0]).any { it.endsWith("\n22.8.1") })

        // Bought: the ad rows go, and More apps is a plain row.
        BillingClient.Store.addPurchase(Purchase("{\"productId\":\"${BillingManager.REMOVE_ADS}\"}", ""))
        // A REMOVE_ADS purchase in the store, then restorePurchases, updates billing's state;
        // buildMenuItems rebuilds the rows from it, and the idle lets the list rebind.
        graph.billing.restorePurchases(object : BillingManager.RestoreCallback { override fun onRestored(productCount: Int) {} })
        tab.buildMenuItems()
        graph.idle()
        val rows = graph.rows(tab)
        assertFalse(rows.contains(s(graph, R.string.row_remove_ads)))
        assertFalse(rows.contains(s(graph, R.string.action_redeem_ads_removal)))
        // With ads removed, the other-apps entry is a plain row titled row_more_apps and is the
        // last laid-out row.
        assertEquals(s(graph, R.string.row_more_apps), rows.last())
    }

    @Test
    fun aNewerVersionInTheConfigShowsTheUpdateSheetAfterTwoSeconds() {
        val graph = MoreGraph("""{"versionCode":202207221,"updateUrl":"https://site.test/app.apk"}""")
        graph.moreTab()
        // idleFor moves the looper clock exactly 2000 ms, so only posts delayed by two seconds or
        // less have run when the sheet is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // texts keeps only shown TextViews in tree order, so the message and the three buttons
        // must appear in this order with nothing else visible.
        assertEquals(listOf(s(graph, R.string.message_app_update_options), s(graph, R.string.btn_direct_download),
            s(graph, R.string.btn_copy_download_url), s(graph, R.string.btn_later)), texts(sheet.window!!.decorView))
    }

    @Test
    fun theUpdateSheetsDirectDownloadFetchesTheInstallerOnceWritingIsAllowed() {
        val graph = MoreGraph("""{"versionCode":202207221,"updateUrl":"https://site.test/app.apk"}""")
        // The write permission is granted before the tab exists, so the download path does not
        // stop at a permission request.
        shadowOf(graph.context as android.app.Application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val tab = graph.moreTab()
        // Opens the sheet directly instead of waiting out the two-second delay.
        tab.showUpdateSheet()
        graph.idle()
        // The dialog showing [text], whatever the launch shows beside it.
        fun shown(text: Int) = ShadowDialog.getShownDialogs().last { it.isShowing && texts(it.window!!.decorView).contains(s(graph, text)) }
        fun click(title: Int) {
            val root = shown(title).window!!.decorView
            fun find(v: android.view.View): android.view.View? = when {
                // Returns the label's parent, which is the view clicked.
                v is android.widget.TextView && v.text == s(graph, title) -> v.parent as android.view.View
                v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
                else -> null
            }
            find(root)!!.performClick()
            graph.idle()
        }
        click(R.string.btn_direct_download)
        shown(R.string.message_download_app_apk)
        // Direct download first brings up a confirmation dialog with message_download_app_apk, and
        // its download button enqueues the request.
        click(R.string.btn_download)
        val downloads = shadowOf(graph.context.getSystemService(android.app.DownloadManager::class.java))
        // Exactly one DownloadManager request, for the config's updateUrl, shows the installer was
        // requested once.
        assertEquals(1, downloads.requestCount)
        assertEquals("https://site.test/app.apk", shadowOf(downloads.getRequest(0)).uri.toString())
    }

    @Test
    fun theToolbarFlipsNightModeOpensTheSettingsAndSharesTheApp() {
        val graph = MoreGraph()
        val tab = graph.moreTab()
        val toolbar = tab.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
        val prefs = PreferenceManager.getDefaultSharedPreferences(graph.context)
        // performIdentifierAction runs the item's handler as a tap would; the preference is read
        // with a false default, so true means the action turned night mode on.
        toolbar.menu.performIdentifierAction(R.id.action_theme, 0)
        assertTrue(prefs.getBoolean(graph.context.getString(R.string.pref_key_theme_night_mode), false))
        toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        // The settings screen's start is read from the application's shadow, while the share
        // chooser below is read from the activity's shadow.
        val started = shadowOf(graph.context as android.app.Application).nextStartedActivity
        assertEquals("com.code.app.view.more.settings.SettingsActivity", started.component!!.className)
        toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        // The share is wrapped in a chooser, so the actual share intent is taken from
        // EXTRA_INTENT.
        val share = shadowOf(graph.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.tiktokio.tiktokdownloader.tiktokvideodownloader"))
    }

    @Test
    fun rowClicksOpenTheirPlaces() {
        val graph = MoreGraph(config)
        val tab = graph.moreTab()
        val shadowActivity = shadowOf(graph.activity)

        // nextStartedActivity also removes the intent it returns, so each assertion sees the
        // intent from the click just before it.
        graph.row(tab, R.string.row_site).performClick()
        assertEquals("https://site.test", shadowActivity.nextStartedActivity.data.toString())
        graph.row(tab, R.string.row_email).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowActivity.nextStartedActivity.action)
        graph.row(tab, R.string.row_rate).performClick()
        assertEquals("market://details?id=com.example.app", shadowActivity.nextStartedActivity.data.toString())

        graph.row(tab, R.string.row_restore_purchase).performClick()
        // With nothing bought, restore reports through a toast that no products were restored.
        assertEquals(s(graph, R.string.message_no_restored_products), ShadowToast.getTextOfLatestToast())
        graph.row(tab, R.string.row_remove_ads).performClick()
        // Before the store holds the product, the remove-ads click fails at fetching products and
        // shows that error.
        assertEquals("An error has occurred. Products not fetched", ShadowToast.getTextOfLatestToast())
        // With the product in the store, the purchase flow runs and ends unbought.
        BillingClient.Store.addProduct(com.android.billingclient.api.SkuDetails("{\"productId\":\"${BillingManager.REMOVE_ADS}\",\"type\":\"inapp\"}"))
        // Connecting the product catalog again fetches products now that the store holds one.
        graph.billing.productCatalog!!.connect {}
        graph.row(tab, R.string.row_remove_ads).performClick()
        assertEquals("An error has occurred. Purchase canceled", ShadowToast.getTextOfLatestToast())
        // The canceled purchase leaves ads enabled.
        assertTrue(graph.adSettings.isSdkEnabled())

        // The other apps: the config's list, and a click opens the app's page.
        val apps = graph.rowViews(tab).last() as com.code.app.view.more.apps.MoreAppView
        val appsList = apps.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listView)!!
        // measure(0, 0) passes UNSPECIFIED for both sides, and the 480 x 400 layout then makes the
        // nested list create its rows.
        appsList.measure(0, 0)
        appsList.layout(0, 0, 480, 400)
        assertEquals(listOf("Other app"), texts(appsList))
        appsList.getChildAt(0).performClick()
        // The click on the first app starts an intent whose data is the config's link for that
        // app.
        assertEquals("https://store.test/other", shadowActivity.nextStartedActivity.data.toString())

        // Privacy: 300 ms later the page opens over the tab.
        graph.row(tab, R.string.title_privacy).performClick()
        // The privacy page opens after a 300 ms delay, so the clock is advanced that much before
        // mainContentOver is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val privacy = graph.activity.supportFragmentManager.findFragmentById(R.id.mainContentOver) as PrivacyFragment
        // The WebView's last loaded URL must be the config's privacy address.
        assertEquals("https://site.test/privacy.html", shadowOf(privacy.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun theRedeemRowAsksForARewardedAdAndWaitsForIt() {
        val graph = MoreGraph(config)
        val tab = graph.moreTab()
        graph.row(tab, R.string.action_redeem_ads_removal).performClick()
        // Advances the clock 300 ms so delayed posts from the click run before the dialogs are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // No ad source is set up, so the gift box waits, then says no gift is there.
        assertTrue(ShadowDialog.getShownDialogs().any { texts(it.window!!.decorView).contains(s(graph, R.string.error_no_reward_ad_found)) })
        // No gems were granted, yet firstUsedAt is set, so the attempt was recorded; a newly built
        // Reward reports no rewards for today.
        assertEquals(0, graph.rewards.getReward().gems)
        assertTrue(graph.rewards.getReward().firstUsedAt > 0)
        assertTrue(Reward().todayRewards.isEmpty())
    }
}
