package com.code.app.view.main

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import app.paging.PagingCallback
import app.view.firstopen.ConfigCheckFallbackHandler
import app.view.firstopen.ConfigCheckHandler
import app.view.firstopen.FirstOpenCallback
import dagger.android.HasAndroidInjector
import app.flavor.ResultCallback
import com.code.app.view.download.AutoDownloadService
import com.code.app.view.download.DownloadListFragment
import dalraria.StorageHandler
import android.content.SharedPreferences
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import app.ads.AdManager
import androidx.lifecycle.lifecycleScope
import app.download.provider.AppConfigHolder
import app.promo.PromotionHelper
import app.reward.redeem.RewardAdManager
import app.reward.redeem.loadRewardCoroutine
import app.util.AppUtils
import app.view.firstopen.AdContainerBuilder
import app.view.firstopen.DelayedMoreMenuRefresh
import app.view.firstopen.ExitDialogHandler
import app.view.firstopen.FinishActivityClick
import app.view.firstopen.SheetAdBuilder
import com.code.app.sheetview.SheetView
import com.code.app.view.base.BaseActivity
import com.code.app.view.more.MoreTabFragment
import com.quatera.lib.DefaultBannerAdDisplayView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy
import kotlinx.coroutines.launch

/**
 * The launcher. It holds the download list (R.id.downloadList), the More tab (R.id.moreMenus, the
 * second page) and the screens opened over them (R.id.mainContentOver); on first open it sets the
 * download defaults; after the launch config check it goes on with the ads and the More rows, or
 * stops at the force-update sheet; a link shared to the app or opened with it goes to the
 * add-download dialog, the notifications' actions to the list; Back asks before leaving (the exit
 * sheet with its ad card). Without the app's graph (a plain host) it runs none of the launch.
 */
class MainActivity : BaseActivity(), ResultCallback, PagingCallback {

    lateinit var adManager: Lazy<AdManager>
    lateinit var preferences: Lazy<SharedPreferences>
    lateinit var rewardAdManager: Lazy<RewardAdManager>
    lateinit var promotionHelper: Lazy<PromotionHelper>
    lateinit var appConfigHolder: Lazy<AppConfigHolder>
    var bannerAdView: DefaultBannerAdDisplayView? = null

    override fun getLayoutRes() = R.layout.activity_main

    /** The storage handler that a screen started a folder pick or a permission request with. */
    var storageHandler: StorageHandler? = null

    override fun onResult(parser: StorageHandler) {
        storageHandler = parser
    }

    @Deprecated("The storage handler answers through the activity result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        storageHandler?.handleActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        storageHandler?.handleActivityResult(this, requestCode, RESULT_OK, null)
    }

    /**
     * A link shared to the app or opened with it (the first web link of the text) goes to the
     * download list's add-download dialog; a completed download's notification opens that
     * download, the other notifications show the list. False when the intent holds none of these
     * or no download list is shown. An intent is handled once.
     */
    fun handleIntent(intent: Intent?): Boolean {
        val list = supportFragmentManager.fragments.filterIsInstance<DownloadListFragment>().firstOrNull() ?: return false
        when (intent?.action) {
            ACTION_DOWNLOAD_COMPLETED -> {
                showHome()
                list.scrollToUrl(intent.getStringExtra("data_item_id"))
            }
            ACTION_DOWNLOAD_LIST -> showHome()
            Intent.ACTION_SEND, Intent.ACTION_VIEW -> {
                val text = if (intent.action == Intent.ACTION_SEND) intent.getStringExtra(Intent.EXTRA_TEXT) else intent.dataString
                val link = text?.let { LINK.find(it)?.value } ?: return false
                showHome()
                list.showDownloadDialog(link)
            }
            else -> return false
        }
        intent.action = Intent.ACTION_MAIN
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!handleIntent(intent)) showHome()
    }

    /** Back to the home screen: the screens opened over it close and the download list shows. */
    fun showHome() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        findViewById<View>(R.id.moreMenus)?.isVisible = false
    }

    /** The More tab's page, asked for by the tab or a screen's navigation. */
    override fun onPageRequested() {
        findViewById<View>(R.id.moreMenus)?.isVisible = true
    }

    override fun setupViews() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
                    findViewById<View>(R.id.moreMenus)?.isVisible == true -> showHome()
                    else -> showExitSheet()
                }
            }
        })
        bannerAdView = findViewById(R.id.bannerAdView)
        findViewById<View>(R.id.tabDownloads)?.setOnClickListener { showHome() }
        findViewById<View>(R.id.tabMore)?.setOnClickListener { onPageRequested() }
        if (application !is HasAndroidInjector) return
        if (supportFragmentManager.findFragmentById(R.id.downloadList) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.downloadList, DownloadListFragment())
                .add(R.id.moreMenus, MoreTabFragment())
                .commitNow()
        }
        FirstOpenCallback(this).invoke()
        // The clipboard watcher runs where the settings offer it: later Android lets no app in the background read the clipboard.
        if (Build.VERSION.SDK_INT < 28) startService(Intent(this, AutoDownloadService::class.java))
    }

    /** The launch config check: a new launch goes on through it, a re-created screen takes the config. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (application !is HasAndroidInjector) return
        appConfigHolder.get().update(false, if (savedInstanceState == null) ConfigCheckHandler(this) else ConfigCheckFallbackHandler(this))
    }

    /** The held config reaches the screens: the More rows are built again from it. */
    fun applyConfig() {
        (supportFragmentManager.findFragmentById(R.id.moreMenus) as? MoreTabFragment)?.buildMenuItems()
    }

    /**
     * The launch goes on once the config allows it: the reward limits are read from it, ads start
     * again and the More rows follow, and a promotion not shown yet pops up.
     */
    fun continueLaunch() {
        lifecycleScope.launch { rewardAdManager.get().loadRewardCoroutine() }
        DelayedMoreMenuRefresh(this).invoke()
        val promotion = AppConfigHolder.config.promotion ?: return
        if (preferences.get().getString("LAST_PROMOTION_PREF_KEY", null) != promotion.id) {
            promotionHelper.get().also { it.preferences = preferences.get() }.showDelayed(this, promotion)
        }
    }

    /** Before an action opens its screen: the keyboard goes away. */
    fun prepareAction() {
        val focus = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, 0)
    }

    /**
     * Exit type 1: the native exit-ad card and an exit button; otherwise an exit button beside the
     * ad's call-to-action. Closing the sheet any other way loads the next exit ad.
     */
    fun showExitSheet() {
        val sheet = SheetView.create(this).setMessageRes(R.string.title_exit)
        val container = sheet.container ?: return
        if (AppConfigHolder.config.exitType == 1) {
            AdContainerBuilder(this).invoke(container)
            sheet.setTitle(R.string.btn_exit, R.drawable.ic_close_24px, onClick = FinishActivityClick(this))
        } else {
            val adCard = FrameLayout(this)
            container.addView(adCard)
            SheetAdBuilder(this, sheet, adCard).invoke(container)
        }
        sheet.show(ExitDialogHandler(this))
    }

    companion object {
        const val ACTION_DOWNLOAD_COMPLETED = "action_download_completed"
        const val ACTION_DOWNLOAD_LIST = "action_download_list"
        private val LINK = Regex("https?://\\S+")

        /**
         * This version may not run any more: the sheet leads to the update (the direct download or
         * the store), and leaving it any other way closes the app.
         */
        @JvmStatic
        fun showForceUpdate(activity: MainActivity) {
            val config = AppConfigHolder.config
            val url = config.updateUrl ?: config.appStoreUrl ?: "https://play.google.com/store/apps/details?id=com.example.app"
            SheetView.create(activity)
                .setMessageRes(R.string.message_force_update)
                .setTitle(R.string.btn_to_app_store, R.drawable.ic_store_black_24dp, onClick = { AppUtils.openUrl(activity as Activity, url) })
                .show { _, _ -> activity.finish() }
        }

        /** The held config's sources for a placement, else the fallback's. */
        @JvmStatic
        fun resolveAdSources(activity: MainActivity, held: List<String>?, fallback: List<String>?): List<String> {
            return held?.takeIf { it.isNotEmpty() } ?: fallback ?: emptyList()
        }
    }
}
