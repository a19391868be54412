/*
 * Builds the tab that shows the app's extra options: toolbar actions, a theme icon that reflects
 * night-mode state, a settings-style list filled from remote config, and update prompts shown as
 * bottom sheets. initViews creates the view model and list adapter, then initListeners schedules a
 * delayed update check and waits for the billing manager before calling buildMenuItems.
 * buildMenuItems rewrites the shared menuManager.items list and publishes it through
 * viewModel.reset, so it relies on initViews having set viewModel. Views are looked up through a
 * per-view cache that onDestroyView empties.
 */
package com.code.app.view.more

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.download.provider.AppConfigHolder
import com.code.app.sheetview.SheetView
import com.code.app.view.base.BaseTabFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.BuildConfig
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import g3.MenuManager
import javax.inject.Inject
import app.util.AppUtils
import l4.copyToClipboard
import app.reward.redeem.RewardAdManager
import more.MoreMenuAdapter
import more.MoreMenuItem
import more.MoreMenuListAdapter
import app.storage.isInCountries
import app.billing.BillingManager
import javax.inject.Provider
import more.MoreMenuClickHandler
import app.paging.FragmentNavigator

class MoreTabFragment : BaseTabFragment() {

    /**
     * Shared holder whose items list, context and ad settings buildMenuItems reads and rewrites.
     */
    @Inject
    lateinit var menuManager: MenuManager
    lateinit var viewModel: MoreMenuViewModel
    internal lateinit var adapter: MoreMenuListAdapter

    /**
     * Injected as a Provider, so get() is deferred until the billing manager is actually needed.
     */
    @Inject
    lateinit var iabManager: Provider<BillingManager>

    @Inject
    lateinit var rewardAdManager: Provider<RewardAdManager>

    @Inject
    lateinit var configProvider: Provider<AppConfigHolder>

    @Inject
    lateinit var navigator: Provider<FragmentNavigator>

    override fun getLayoutRes(): Int = R.layout.fragment_tab_more

    override fun initViews() {

        // The double-bang throws if the fragment view is not yet created or lacks a toolbar.
        findViewCached<Toolbar>(R.id.toolbar)!!.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_settings -> navigator.get().navigate(FragmentNavigator.Target.SETTINGS)
                R.id.action_share -> AppUtils.shareApp(requireActivity())
                R.id.action_theme -> {
                    requireContext().let { context ->
                        AppUtils.changeNightModeTheme(context)
                    }
                }
            }
            // Returning true for every id, including unmatched ones, marks each toolbar click as
            // handled.
            true
        }

        // "_kc" variant check
        if ("tiktok".endsWith("_kc")) {
            findViewCached<Toolbar>(R.id.toolbar)!!.setTitle(getString(R.string.app_name))
        }

        // Scoped to this fragment and built with the base class's factory; buildMenuItems later
        // publishes into it.
        viewModel = ViewModelProvider(this, viewModelFactory).get(MoreMenuViewModel::class.java)
        // The adapter binds the list view to the view model and uses this fragment as its owner.
        adapter = MoreMenuListAdapter(findViewCached(R.id.listView)!!, viewModel, this).apply {
            menuAdapter = MoreMenuAdapter()
            setHasMore(false)
            clickHandler = MoreMenuClickHandler(this@MoreTabFragment, 0)
        }

    }

    override fun initListeners() {

        // Runs on the main looper after 2000 ms; the runnable checks for a context, so a detached
        // fragment shows no sheet.
        Handler(Looper.getMainLooper()).postDelayed(DelayedUpdateCheck(this), 2000)

        // Menu rows depend on ad and purchase state, so the list is built only from the billing
        // manager's ready callback.
        iabManager.get().runWhenReady {
            buildMenuItems()
        }

    }

    override fun initObservers() {

    }

    override fun onResume() {
        super.onResume()

        // Guards against a missing menu or a detached fragment before preferences and resources
        // are read.
        if (findViewCached<Toolbar>(R.id.toolbar)!!.menu != null && context != null) {
            requireContext().let { context ->
                findViewCached<Toolbar>(R.id.toolbar)!!.menu?.let { mainMenu ->
                    mainMenu.findItem(R.id.action_theme)?.let { themeItem ->

                        val isNightMode = AppUtils.isNightModeEnabled(context)
                        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
                        val isTimeRangeEnabled = sharedPref.getBoolean(context.getString(R.string.pref_key_theme_night_mode_use_time_range), false)
                        val isNightTimeRange = AppUtils.isNightTimeRange(context)

                        // Three cases. Day mode gives the sun icon. Night mode with the time range
                        // on, but outside the night range, gives the night-time icon. Any other
                        // night case gives the moon icon. Example: night on, range on,
                        // isNightTimeRange false, so ic_night_time_on_24px.
                        val iconRes = when {
                            !isNightMode -> R.drawable.ic_day_sun_24px
                            isTimeRangeEnabled && !isNightTimeRange -> R.drawable.ic_night_time_on_24px
                            else -> R.drawable.ic_night_moon_24px
                        }
                        themeItem.setIcon(iconRes)

                        // The tint follows the same three cases as the icon; SRC_ATOP recolours
                        // the drawable while keeping its transparent areas.
                        themeItem.icon?.let {
                            val colorId = when {
                                !isNightMode -> R.color.colorYellow
                                isTimeRangeEnabled && !isNightTimeRange -> R.color.colorToolbarAccent
                                else -> R.color.colorLightBlue
                            }
                            val color = ContextCompat.getColor(context, colorId)
                            it.colorFilter = android.graphics.PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                        }

                    }
                }
            }
        }

    }

    /**
     * A non-empty url goes to AppUtils.openUrl. Otherwise, with an activity, the store is opened
     * by its market scheme. If no app handles that scheme, the exception is caught and the https
     * store page is opened instead. A null activity with an empty url does nothing.
     */
    fun openUrlOrStore(activity: Activity?, url: String?) {
        if (!TextUtils.isEmpty(url)) {
            AppUtils.openUrl(activity, url)
        } else if (activity != null) {
            val uri = Uri.parse("market://details?id=com.example.app")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // Together these flags open the store as a separate task that is not kept in this
            // app's history.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    or Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                activity.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")))
            }
        }
    }

    /**
     * Shows one of two sheets. When updateUrl is set, the rows are direct download, copy URL, an
     * optional store row and Later. Otherwise the rows are store, copy URL and Later. Returns
     * early when the fragment has no activity.
     */
    fun showUpdateSheet() {
        val activity = activity ?: return

        if ("tiktok".endsWith("_kc")) {
            return
        }

        // Read directly from the static holder each call, so the sheet reflects the config at the
        // time it is shown.
        val config = AppConfigHolder.config

        if (!TextUtils.isEmpty(config.updateUrl)) {
            val sheetView = SheetView.create(activity).apply {
                setMessageRes(R.string.message_app_update_options)
                // Tapping direct download opens a second confirmation sheet rather than starting
                // the download at once.
                setTitle(R.string.btn_direct_download, R.drawable.ic_download_black_20dp,
                        onClick = { _ ->

                            SheetView.create(activity).apply {

                                setMessageRes(R.string.message_download_app_apk)

                                // The actual download step is delegated to StoragePermissionAction
                                // with the same config snapshot.
                                setTitle(R.string.btn_download, R.drawable.ic_download_black_20dp,
                                        onClick = StoragePermissionAction(this@MoreTabFragment, activity,
                                                config))

                                setTitle(R.string.btn_later, R.drawable.ic_close_24px)

                                show()
                            }

                        })

                // Copies updateUrl with an empty clip label, and copyToClipboard shows the copied
                // message.
                setTitle(R.string.btn_copy_download_url, R.drawable.ic_link_black_24dp, onClick = {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("", config.updateUrl)
                    copyToClipboard(clipboard, clip, this@MoreTabFragment.context, R.string.message_download_url_copied)
                })

                // The store row is added only when a store URL is configured; otherwise this sheet
                // has no store option.
                if (!TextUtils.isEmpty(config.appStoreUrl)) {
                    setTitle(R.string.btn_to_app_store, R.drawable.ic_store_black_24dp,
                            onClick = { _ ->
                                openUrlOrStore(activity, config.appStoreUrl)
                            })
                }

                setTitle(R.string.btn_later, R.drawable.ic_close_24px)
            }

            sheetView.show()
        } else {
            // Falls back to the fixed store page, so the copy row always has a non-empty value
            // even when appStoreUrl is empty.
            val downloadUrl = if (!TextUtils.isEmpty(config.appStoreUrl)) {
                config.appStoreUrl
            } else {
                "https://play.google.com/store/apps/details?id=com.example.app"
            }

            val sheetView = SheetView.create(activity).apply {
                setMessageRes(R.string.message_app_update_options_live)

                // Both branches add the same row, and only the URL passed to openUrlOrStore
                // differs.
                if (!TextUtils.isEmpty(config.appStoreUrl)) {
                    setTitle(R.string.btn_to_app_store, R.drawable.ic_store_black_24dp,
                            onClick = { _ ->
                                openUrlOrStore(activity, config.appStoreUrl)
                            })
                } else {
                    setTitle(R.string.btn_to_app_store, R.drawable.ic_store_black_24dp,
                            onClick = { _ ->
                                openUrlOrStore(activity, "https://play.google.com/store/apps/details?id=com.example.app")
                            })
                }

                setTitle(R.string.btn_copy_download_url, R.drawable.ic_link_black_24dp, onClick = {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("", downloadUrl)
                    copyToClipboard(clipboard, clip, this@MoreTabFragment.context, R.string.message_download_url_copied)
                })

                setTitle(R.string.btn_later, R.drawable.ic_close_24px)
            }

            sheetView.show()
        }
    }

    /**
     * Rebuilds the whole list in a fixed order: version, rating, ad rows, restore, email, privacy,
     * site, social links, then the apps row. It returns without changes if the activity is
     * missing, finishing or destroyed.
     */
    fun buildMenuItems() {

        val activity = activity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        // The LiveData to publish to, which receives the rebuilt list at the end.
        val menuLive = viewModel.reset
        // Clearing first means repeated calls replace rows instead of appending duplicates.
        menuManager.items.clear()

        val config = AppConfigHolder.config

        if ("tiktok".endsWith("_kc")) {
            menuManager.items.add(MoreMenuItem(menuManager.context.getString(R.string.row_version) + " 22.7.22", R.string.row_version, R.drawable.ic_info_24px))
        } else {
            // The summary text tells the user the version row is clickable.
            val versionMenuItem = MoreMenuItem(menuManager.context.getString(R.string.row_version) + " 22.7.22 ", R.string.row_version, R.drawable.ic_info_24px, menuManager.context.getString(R.string.message_click_version_summary))

            // The url field carries the update text only when the remote code is above 202207220.
            // Example: versionCode 202207221 gives "<update now>\n<versionName>", while an equal
            // code leaves url unset.
            if (config.versionCode > 202207220) {
                versionMenuItem.url = "" + menuManager.context.getString(R.string.message_update_now) + "\n" + config.versionName
            }

            menuManager.items.add(versionMenuItem)
        }

        if (config.showRating) {
            menuManager.items.add(MoreMenuItem(null, R.string.row_rate, R.drawable.ic_star_24px))
        }

        // With the ad SDK enabled, remove-ads is always listed and redeem only when rwdBis is
        // non-empty.
        if (menuManager.adSettings.isSdkEnabled()) {
            if (!TextUtils.isEmpty(config.rwdBis)) {
                menuManager.items.add(MoreMenuItem(null, R.string.action_redeem_ads_removal, R.drawable.ic_redeem_black_24dp))
            }

            menuManager.items.add(MoreMenuItem(null, R.string.row_remove_ads, R.drawable.ic_baseline_shopping_cart_24))
        }

        // Restore, email and privacy rows are added unconditionally.
        menuManager.items.add(MoreMenuItem(null, R.string.row_restore_purchase, R.drawable.ic_refresh_black_24dp))

        menuManager.items.add(MoreMenuItem(null, R.string.row_email, R.drawable.ic_email_24px))

        menuManager.items.add(MoreMenuItem(null, R.string.title_privacy, R.drawable.ic_baseline_security_24))

        if (!TextUtils.isEmpty(config.site)) {
            menuManager.items.add(MoreMenuItem(null, R.string.row_site, R.drawable.ic_language))
        }

        if (!TextUtils.isEmpty(config.facebookUrl)) {
            menuManager.items.add(MoreMenuItem(null, R.string.row_facebook_page, R.drawable.ic_facebook))
        }

        if (!TextUtils.isEmpty(config.twitterUrl)) {
            menuManager.items.add(MoreMenuItem(null, R.string.row_twitter_address, R.drawable.ic_twitter))
        }

        // With the SDK enabled, the apps row appears only if at least one app survives the country
        // filter. With it disabled, a plain more-apps row is always added.
        if (menuManager.adSettings.isSdkEnabled()) {
            if (config.apps?.isNotEmpty() == true) {
                val appList = config.apps?.filter {
                    // Apps whose countries list matches the device per isInCountries are dropped;
                    // apps with null countries are kept.
                    if (it.countries != null && isInCountries(menuManager.context, it.countries)) {
                        return@filter false
                    }

                    return@filter true
                }
                if (appList?.isNotEmpty() == true) {
                    // An empty appListTitle uses the stock more-apps label, while a custom title
                    // gets an " (Ad)" suffix and the row_apps id.
                    menuManager.items.add((if (TextUtils.isEmpty(config.appListTitle)) {
                        MoreMenuItem(null, R.string.row_more_apps, R.drawable.ic_bubble)
                    } else {
                        MoreMenuItem("${config.appListTitle} (Ad)", R.string.row_apps, R.drawable.ic_bubble)
                    }).apply {
                        // app list row view type
                        viewType = 2
                    })
                }
            }
        } else {
            menuManager.items.add(MoreMenuItem(null, R.string.row_more_apps, R.drawable.ic_bubble))
        }

        // Publishing the list lets observers of the view model refresh the list view.
        menuLive.value = menuManager.items
    }

    /**
     * Maps view id to a found view for the current view hierarchy only.
     */
    private val viewCache6 = mutableMapOf<Int, View>()

    /**
     * Returns the cached view, or looks it up and caches it. Null results are not cached, so
     * missing views are looked up again. The cast to T is unchecked.
     */
    private fun <T : View> findViewCached(id: Int): T? {
        return (viewCache6[id] ?: view?.findViewById<View>(id)?.apply { viewCache6[id] = this }) as T?
    }

    override fun clearViewCache() {
        viewCache6.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache stops a recreated layout from being served views of the destroyed
        // one.
        clearViewCache()
    }

    /**
     * Runnable posted by initListeners that shows the update sheet when the remote version code is
     * above 202207220 and the fragment still has a context.
     */
    private class DelayedUpdateCheck(private val _this: MoreTabFragment) : Runnable {
        override fun run() {

            try {
                val config = AppConfigHolder.config

                _this.context?.let {
                    if (202207220 < config.versionCode) {
                        _this.showUpdateSheet()
                    }
                }
            } catch (ignored: Throwable) {
                // Any failure is swallowed so the delayed check cannot crash the app; the stack
                // trace is printed only in debug builds.
                if (BuildConfig.DEBUG) ignored.printStackTrace()
            }

        }
    }

}
