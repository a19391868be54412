/*
 * Drives the downloads screen: it builds a DownloadListAdapter over DownloadListViewModel's list
 * and keeps it current from three listener lambdas (status, progress and summary) plus a
 * one-second polling stream started in startPolling. Row taps go through isDownloadValid and then
 * to the swipeable media viewer, the shared audio player or an external viewer; shareFile and
 * repostToApp hand files to other apps, and ensureWritePermission leads to showRenameDialog. A
 * contextual action mode collects adapter positions in selectedPositions, turns them into download
 * ids and dispatches service commands through viewModel.downloader, asking for confirmation only
 * for delete and remove. State shared across methods sits in nullable fields (adapter, disposable,
 * viewer, actionMode, tooltip, clipboardWatcher), which onDestroy tears down and nulls.
 */
package com.code.app.view.download

import ui.dialog2.ActionClickListener
import app.ads.AdManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.ActionMode
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.media.MediaData
import app.billing.BillingManager
import app.listeners.ViewClickHandler
import app.listeners.ClickHandler as ViewClickListener
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.sheetview.SheetView
import com.code.app.utils.GenericFileProvider
import com.code.app.view.base.BaseFragment
import com.code.app.view.download.usage.UsageListViewModel
import com.code.app.view.main.reward.CongratulationFragment
import com.code.domain.app.model.ContentSelector
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.OnBalloonDismissListener
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.BuildConfig
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.service.command.ClearAllCommand
import app.service.command.DeleteIdsCommand
import app.service.command.PauseIdsCommand
import app.service.command.RemoveIdsCommand
import app.service.command.RenameDownloadCommand
import app.service.command.ResumeIdsCommand
import app.service.command.RetryIdsCommand
import app.service.command.ServiceCommand
import app.download.provider.AppConfigHolder
import dagger.Lazy
import app.download.DownloadItem
import app.download.DownloadListAdapter
import app.download.DownloadListClickHandler
import app.download.DownloadListClickListener
import app.download.DownloadActionClickListener
import app.download.DownloadListData
import app.download.BindDataAction as DownloadListStartTask
import app.download.DownloadPresenter
import app.download.DialogClickListener as DownloadViewClickListener
import app.download.GalleryItemFactory
import app.download.SortField
import app.download.SortDirection as SortOrder
import app.downloader.manager.CompositeCallback
import app.promo.FileUtils
import app.flavor.ResultCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.roundToInt
import logging.Logger
import app.player.holder.LifecycleGroup
import app.player.holder.MediaItem as MediaFile
import app.download.DownloadToolbarMenuListener as ToolbarMenuListener
import app.player.PlayerConfig
import app.reporting.ErrorReport as ErrorReporter
import result.ActivityResultHandler
import app.reward.redeem.RewardAdManager
import download.Downloader
import app.media2.isFacebookUrl
import app.media2.isInstagramUrl
import app.media2.isPinterestUrl
import app.media2.isTiktokUrl
import app.media2.isTwitchUrl
import app.media2.isTwitterUrl
import app.media2.selectorForUrl
import storage.StorageActionListener
import dalraria.StorageManager2 as StorageManager
import app.util.DelayedExecutor
import ui.showToast
import ui.showToastRes
import app.model.ImageTextData
import usage.UsageAdapter
import util.dpToPx
import util.getAppComponent
import viewer.MediaViewer
import viewerdata.ImageViewerConfig
import app.dialog.PageIndicatorDecoration
import app.dialog.SnackbarNotifier
import app.dialog.showInputDialog

class DownloadListFragment : BaseFragment() {

    /**
     * Each injected dependency is wrapped in dagger's Lazy, so the object is created on the first
     * get() and that instance is reused afterwards; preferences supply the tooltip counters, the
     * low-space threshold and the last dismissed url.
     */
    @Inject
    lateinit var preferences: Lazy<SharedPreferences>

    @Inject
    lateinit var adManager: Lazy<AdManager>

    @Inject
    lateinit var rewardAdManager: Lazy<RewardAdManager>

    /**
     * Receives an IOException when free space cannot be read, and wrapped download errors that
     * carry the download's urls and file paths.
     */
    @Inject
    lateinit var errorReport: Lazy<ErrorReporter>

    @Inject
    lateinit var analytics: Lazy<BillingManager>

    @Inject
    lateinit var downloaderProvider: Lazy<Downloader>

    /**
     * Created in initViews only when the list view exists; while it is null most methods return
     * early or skip their work.
     */
    @JvmField
    var adapter: DownloadListAdapter? = null
    /**
     * The one-second polling subscription from startPolling; onDestroy disposes it and sets it
     * back to null.
     */
    var disposable: Disposable? = null
    /**
     * The open media viewer, if any: showShareOverlay and showDownloadDialog close it before
     * opening something new, and the viewer's dismiss listener and onDestroy reset it to null.
     */
    @JvmField
    internal var viewer: MediaViewer<MediaFile>? = null
    /**
     * Set by scrollToUrl only while the adapter has no rows; when rows exist but none matches, the
     * url is not stored.
     */
    @JvmField
    var pendingUrl: String? = null
    /**
     * The live contextual action mode, stored in onCreateActionMode and cleared in
     * onDestroyActionMode; toggleSelection retitles it and showActionSheet finishes it once a
     * command is sent.
     */
    @JvmField
    var actionMode: ActionMode? = null
    /**
     * The presenter behind the add-download dialog; showDownloadDialog destroys the previous one
     * before taking a new one, so at most one is kept, and onDestroy destroys the last.
     */
    var clipboardWatcher: DownloadPresenter? = null
    /**
     * Non-null while the gift balloon is up; the balloon's dismiss listener nulls it, and
     * showGiftTooltip refuses to build a second balloon while it is set.
     */
    var tooltip: Balloon? = null

    /**
     * Created on first access through BaseFragment's viewModelFactory and scoped to this fragment,
     * so the list, filter and sort survive view re-creation.
     */
    val viewModel: DownloadListViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[DownloadListViewModel::class.java]
    }

    /**
     * Holds player holders so that onInactive and onActive pause and resume them together;
     * onDestroy drops the detached ones.
     */
    val lifecycleGroup = LifecycleGroup()

    /**
     * Adapter positions, not download ids; mapToDownloadIds converts them when a command is built,
     * and leaving selection mode clears the list.
     */
    val selectedPositions = ArrayList<Int>()

    // The views of fragment_downloads, looked up in the fragment's view.
    private val toolbar: androidx.appcompat.widget.Toolbar get() = requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
    /**
     * Every getter here runs findViewById on each access and yields null once the view is gone, so
     * callers use safe calls; only toolbar, built on requireView and !!, throws when there is no
     * view.
     */
    private val listView: RecyclerView? get() = view?.findViewById<RecyclerView>(R.id.listView)
    private val refreshControl: com.code.app.view.custom.RefreshLayout? get() = view?.findViewById<com.code.app.view.custom.RefreshLayout>(R.id.refreshControl)
    private val emptyMessage: com.code.app.view.custom.EmptyMessageView? get() = view?.findViewById<com.code.app.view.custom.EmptyMessageView>(R.id.emptyMessage)
    private val fab: com.google.android.material.floatingactionbutton.FloatingActionButton? get() = view?.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fab)
    private val tvUsage: TextView? get() = view?.findViewById<TextView>(R.id.tvUsage)
    private val tvUsageClick: TextView? get() = view?.findViewById<TextView>(R.id.tvUsageClick)
    private val usageView: View? get() = view?.findViewById<View>(R.id.usageView)
    private val btnDownload: View? get() = view?.findViewById<View>(R.id.btnDownload)
    private val lottieGiftBox: com.airbnb.lottie.LottieAnimationView? get() = view?.findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.lottieGiftBox)
    private val tvAd: TextView? get() = view?.findViewById<TextView>(R.id.tvAd)
    private val targetAppsView: LinearLayout? get() = view?.findViewById<LinearLayout>(R.id.targetAppsView)
    private val tvFreeSpace: TextView? get() = view?.findViewById<TextView>(R.id.tvFreeSpace)
    private val tvLocation: TextView? get() = view?.findViewById<TextView>(R.id.tvLocation)
    private val tvLowSpace: TextView? get() = view?.findViewById<TextView>(R.id.tvLowSpace)
    private val tvSummary: TextView? get() = view?.findViewById<TextView>(R.id.tvSummary)

    /** A view of the screen by id (the Java listeners' look-up). */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    fun findCachedViewById(id: Int): View? = findCachedView(id)

    fun getPreferences2(): Lazy<SharedPreferences> = preferences

    /**
     * Turns off the pull-to-refresh spinner that initViews switches on before the first load.
     */
    fun hideLoading() {
        refreshControl?.isRefreshing = false
    }

    /** The add-download dialog, with [url] (or the typed or copied link) filled in. */
    fun showUrlPrefill(url: String?) {
        showDownloadDialog(url)
    }

    /**
     * Renaming starts with ensureWritePermission, which opens the rename dialog only once the
     * file's path is writable.
     */
    fun renameDownload(item: DownloadItem) = ensureWritePermission(item)

    /**
     * Both repost entry points share shareFile, including its file-exists check.
     */
    fun repostDownload(item: DownloadItem) = shareFile(item)

    fun repost(item: DownloadItem) = shareFile(item)

    companion object {
        @JvmField
        val UNUSED_INDEX = 0
    }

    override fun getLayoutRes(): Int = R.layout.fragment_downloads

    override fun initObservers() {
    }

    /**
     * The adapter and every listener below depend on the list view; without one nothing is wired
     * and adapter stays null.
     */
    override fun initViews() {
        if (listView == null) return
        val notifier = SnackbarNotifier(activity)
        // The adapter receives the list, refresh layout and empty-message view together with the
        // view model, and a snackbar notifier bound to the hosting activity.
        adapter = DownloadListAdapter(this, listView, viewModel, refreshControl, emptyMessage, notifier)

        toolbar?.setNavigationOnClickListener(DownloadViewClickListener(this, 1))
        toolbar?.setOnMenuItemClickListener(ToolbarMenuListener(this, 3))

        // Hides the open-target-app menu item when the comma-separated service string lists more
        // than one entry.
        val openTargetAppItem = toolbar?.menu?.findItem(R.id.action_open_target_app)
        if (openTargetAppItem != null && "tiktok.com".split(",").size > 1) {
            openTargetAppItem.isVisible = false
        }
        // The debug-view menu item is hidden unconditionally on this screen.
        toolbar?.menu?.findItem(R.id.action_debug_view)?.isVisible = false

        if (!"tiktok".contains("_kc")) {
            fab?.setOnClickListener(StorageActionListener(this, 2))
            fab?.visibility = View.GONE
        } else {
            fab?.visibility = View.VISIBLE
            fab?.setImageResource(R.drawable.ic_target_app)
            fab?.setOnClickListener(ui.dialog2.DownloadScreenClickListener(this, 2))
        }

        emptyMessage?.let {
            val message = getString(R.string.message_empty_download_list)
            it.setMessage(message)
        }
        // The spinner is on from the start; hideLoading is what turns it off.
        refreshControl?.isRefreshing = true

        tvUsage?.setOnClickListener { showUsageDialog() }
        tvUsageClick?.setOnClickListener { showUsageDialog() }
        btnDownload?.setOnClickListener(DownloadListClickListener(this, 1))

        // Lottie's repeatCount counts repeats after the first run, so the gift animation plays
        // four times in all per playAnimation call.
        lottieGiftBox?.let {
            it.repeatCount = 3
            it.setOnClickListener(DownloadActionClickListener(this, 0))
        }

        // With one entry the app row stays hidden; with two or more, each entry gets its own icon
        // button and the usage link is hidden.
        val services = "tiktok.com".split(",")
        if (services.size < 2) {
            targetAppsView?.isVisible = false
            usageView?.isVisible = !"tiktok".contains("_kc")
        } else {
            targetAppsView?.isVisible = true
            usageView?.isVisible = false

            val context = requireContext()
            val include = context.getString(R.string.include_services)

            val outValue = TypedValue()
            // The borderless ripple attribute is resolved once and reused as the background of
            // every button.
            requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)

            for (pkg in services) {
                val imageView = ImageButton(context)
                targetAppsView?.addView(imageView)
                imageView.setBackgroundResource(outValue.resourceId)

                // The first url test that accepts the entry picks the icon; an entry that none of
                // them recognise gets the generic target-app icon.
                val icon = when {
                    isInstagramUrl(pkg, include) -> R.drawable.ic_app_instagram
                    isPinterestUrl(pkg, include) -> R.drawable.ic_app_pinterest
                    isFacebookUrl(pkg, include) -> R.drawable.ic_app_facebook
                    isTiktokUrl(pkg, include) -> R.drawable.ic_app_tiktok
                    isTwitterUrl(pkg, include) -> R.drawable.ic_twitter
                    isTwitchUrl(pkg, include) -> R.drawable.ic_twitch_tv
                    else -> R.drawable.ic_target_app
                }

                imageView.setImageResource(icon)
                // Each button is 40 dp square with a 10 dp start margin, converted to pixels by
                // dpToPx.
                val param = LinearLayout.LayoutParams(dpToPx(40), dpToPx(40))
                param.marginStart = dpToPx(10)
                imageView.layoutParams = param

                // Tapping an icon opens the add-download dialog prefilled with that entry.
                imageView.setOnClickListener { showDownloadDialog(pkg) }
            }
        }

        // The start task runs 100 ms later rather than inside initViews.
        DelayedExecutor.runDelayed(100L, DownloadListStartTask(this))

        // The free-space and location labels share one click listener, wired only when the
        // free-space label exists in the layout.
        if (tvFreeSpace != null) {
            listOf(
                    tvFreeSpace,
                    tvLocation
            ).forEach {
                it?.setOnClickListener(DownloadViewClickListener(this, 0))
            }
        }

        tvLowSpace?.setOnClickListener(ViewClickListener(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in onCreate, before the fragment is started, as the Activity Result
        // API requires; results go to ActivityResultHandler.
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultHandler(this, 2)
        )
    }

    /**
     * Teardown order: the dialog presenter, the polling subscription and the downloader connection
     * first, then detached player holders, then the viewer; a throw from closing the viewer is
     * logged so that super.onDestroy still runs.
     */
    override fun onDestroy() {
        clipboardWatcher?.destroy()
        clipboardWatcher = null
        disposable?.dispose()
        disposable = null
        viewModel.downloader.disconnect()
        lifecycleGroup.removeDetached()
        try {
            viewer?.close()
        } catch (e: Throwable) {
            Logger.log(e)
        }
        viewer = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        refreshControl?.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // The free-space check runs on the main thread 900 ms after resuming; checkFreeSpace
        // repeats its own lifecycle checks because the fragment may have gone by then.
        Handler(Looper.getMainLooper()).postDelayed({ checkFreeSpace() }, 900)
    }

    /**
     * onInactive and onActive forward the screen's own active state to the player holders in
     * lifecycleGroup.
     */
    override fun onInactive() {
        lifecycleGroup.onPause()
    }

    override fun onActive() {
        lifecycleGroup.onResume()
    }

    override fun initListeners() {
    }

    /**
     * Re-applies the view model's filter, then recolours the filter and sort icons to match the
     * filter and sort now in force.
     */
    fun refreshList() {
        viewModel.filterDownloads()
        updateFilterIconTint()
        updateSortIconTint()
    }

    fun checkFreeSpace() {
        // Returns while the fragment is being removed, is detached, has no activity or has saved
        // its state, because the work below touches views and launches a coroutine.
        if (isRemoving ||
                isDetached ||
                activity == null ||
                isStateSaved
        ) {
            return
        }
        val context = context?.applicationContext ?: return
        val downloadPathUri = viewModel.preferences
                .getString(
                        getString(R.string.pref_key_download_location), null
                )
        // Without a saved download location there is nothing to measure, and the labels keep their
        // previous text.
        if (downloadPathUri.isNullOrEmpty()) return
        try {
            // A reading of zero or below still updates the labels (it counts as low space) and is
            // also reported; a throw from the handler is reported with the location and logged,
            // and the labels stay as they were.
            val freeSpace = StorageManager.getHandler(context).getFreeSpace(downloadPathUri)

            updateFreeSpaceInfo(freeSpace)

            if (freeSpace <= 0) {
                errorReport.get().report(
                        IOException("Cannot get free space $downloadPathUri")
                )
            }
        } catch (e: Throwable) {
            errorReport.get().report(
                    IOException("Cannot get free space $downloadPathUri", e)
            )
            Logger.log(e)
        }
    }

    fun updateFreeSpaceInfo(freeSpace: Long) {
        val context = context ?: return

        // The threshold defaults to 100 * 1024 * 1024 = 104,857,600 bytes; with that default,
        // 52,428,800 bytes free counts as low, so the label turns to the error colour and the
        // low-space link appears.
        val lowSpaceWarningBytes = preferences
                .get().getLong(
                        context.getString(R.string.pref_key_low_space_warning),
                        100L * 1024 * 1024
                )
        val lowSpace = freeSpace < lowSpaceWarningBytes

        tvFreeSpace?.text =
                getString(
                        R.string.message_free_space_right,
                        FileUtils.formatSize(freeSpace)
                )

        tvFreeSpace?.setTextColor(
                ContextCompat.getColor(
                        requireContext(),
                        if (lowSpace)
                            R.color.text_error
                        else R.color.text_valid
                )
        )

        tvLowSpace?.isVisible = lowSpace

        // launchWhenStarted suspends the block until the fragment is at least STARTED; every
        // free-space update asks for the balloon, and showGiftTooltip's own limits decide whether
        // one appears.
        lifecycleScope.launchWhenStarted {
            showGiftTooltip(true)
        }
    }

    fun startPolling() {
        val context = context?.applicationContext ?: return

        // After a one-second initial delay, each tick is mapped on an io thread by
        // CompositeCallback with the application context, and the result is delivered on the main
        // thread to DownloadListClickHandler.
        disposable = Observable
                .interval(1L, 1L, TimeUnit.SECONDS)
                .map(CompositeCallback(this, context, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DownloadListClickHandler(this))

        // The downloader is reconnected once polling is set up; onDestroy disconnects it again.
        viewModel.downloader.reconnect()
    }

    /**
     * With no selection only a toast appears. A null title sends the command at once; otherwise a
     * sheet shows the title as its message with the action button, and only tapping that button
     * sends. Sending reloads the list, marks the ad binder loaded, clears the selection and
     * finishes the action mode, which in turn runs onDestroyActionMode.
     */
    fun showActionSheet(
            positions: List<Int>,
            title: Int?,
            action: Int?,
            actionIcon: Int?,
            command: ServiceCommand
    ) {
        if (positions.isEmpty()) {
            activity?.showToastRes(R.string.message_empty_selection, 0)
            return
        }
        val activity = activity
        // The command already holds the ids resolved when the menu item was tapped, so rows that
        // move while the sheet is open do not change what it targets.
        val send: (View?) -> Unit = {
            viewModel.downloader.dispatch(command)

            viewModel.reload()
            adapter?.adBinder?.loaded = true
            selectedPositions.clear()
            actionMode?.finish()
        }
        // Without a title (pause, resume, retry) no sheet asks first: the command goes at once.
        if (title == null) send(null)
        if (activity != null && title != null) {
            val sheet =
                    SheetView.create(activity)
            sheet.setMessageRes(title)
            // A titled sheet also needs an action label: action is asserted non-null and throws if
            // it is missing.
            sheet.setTitle(
                    action!!,
                    actionIcon,
                    onClick = send
            )
            sheet.addSpace()
            sheet.show(null)
        }
    }

    /**
     * Ignores the summary passed in and re-reads viewModel.summary through updateSummary.
     */
    val summaryListener: (DownloadSummary) -> Unit = {
        updateSummary()
    }

    /**
     * Toggles one adapter position in or out of the selection, retitles the action mode with the
     * new count and rebinds only that row.
     */
    fun toggleSelection(position: Int) {
        if (selectedPositions.contains(position)) {
            // The cast to Int? makes Kotlin call remove(Object), which removes the value; a plain
            // Int would call remove(int) and drop whatever sits at that index.
            selectedPositions.remove(position as Int?)
        } else {
            selectedPositions.add(position)
        }
        val actionMode = actionMode
        actionMode?.title = getString(
                R.string.title_action_mode_selection,
                selectedPositions.size
        )
        adapter?.notifyItemChanged(position)
    }

    /**
     * Replaces the row of the download named by the first argument with a fresh item built from
     * the second; nothing happens when either is null or the id is outside the adapter's rows.
     */
    val updateListener: (DownloadUpdate?, DownloadUpdate?) -> Unit = { update, newUpdate ->
        if (newUpdate != null && update != null) {
            val position =
                    findPositionById(update.downloadId)
            if (position >= 0 && position < (adapter?.itemCount ?: 0)) {
                val ad = adapter
                if (ad != null) {
                    val updateItem =
                            DownloadItem(newUpdate)
                    Build.MANUFACTURER.contains("huawei", true)

                    if (newUpdate.metadata.isNullOrEmpty()) {
                        // Do nothing
                    } else {
                        // A title taken from metadata has each " x " turned into ":", so "12 x 34"
                        // becomes "12:34"; null or empty metadata keeps the item's own title.
                        updateItem.title = newUpdate.metadata?.replace(" x ", ":")
                    }
                    ad.items[position] = updateItem
                    ad.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Opens the first row whose downloadUid equals url and stops there; the url is kept in
     * pendingUrl only when the adapter is empty, and with rows present but no match nothing is
     * stored or opened.
     */
    fun scrollToUrl(url: String?) {
        val adapter = adapter ?: return
        if (adapter.itemCount > 0) {
            val itemCount = adapter.itemCount
            for (i in 0 until itemCount) {
                val item =
                        adapter.getItem(i)
                if (item?.update?.downloadUid == url) {
                    openDownload(i, null)
                    return
                }
            }
            return
        }
        pendingUrl =
                url
    }

    /**
     * Handles lifecycle events of single downloads only while the fragment has a context and is
     * neither detached nor being removed; events that arrive before the adapter exists are
     * dropped.
     */
    val statusListener: (DownloadUpdate, Serializable?) -> Unit = { newUpdate, _ ->
        if (context != null &&
                !isDetached &&
                !isRemoving
        ) {
            val ad = adapter
            if (ad != null) {
                when (newUpdate.status) {
                    // A new download goes to the top of the full list unless its id is already
                    // there, titled from its metadata the same way updateListener does it.
                    DownloadStatus.ADDED -> {
                        val item = DownloadItem(newUpdate)
                        Build.MANUFACTURER.contains("huawei", true)
                        if (newUpdate.metadata.isNullOrEmpty()) {
                            // Do nothing
                        } else {
                            item.title = newUpdate.metadata?.replace(" x ", ":")
                        }
                        addDownloadIfMissing(item)
                        viewModel.downloader.dispatch(ClearAllCommand())
                    }
                    DownloadStatus.STARTED -> {
                        if (!"tiktok".contains("_kc")) {
                            viewModel.message.value =
                                    context?.getString(R.string.message_start_downloading)
                        }
                    }
                    // A listed row is removed from the full list and the filter re-run; an id that
                    // is not in the adapter triggers viewModel.reload instead.
                    DownloadStatus.REMOVED, DownloadStatus.DELETED -> {
                        val position = findPositionById(newUpdate.downloadId)
                        if (position >= 0 && position < ad.itemCount) {
                            val item = adapter?.getItem(position)
                            if (item != null) {
                                viewModel.originalList.remove(item)
                                refreshList()
                            }
                            viewModel.downloader.dispatch(ClearAllCommand())
                        } else {
                            viewModel.reload()
                        }
                    }
                    // The row is updated first and a message follows: the error text, plus the
                    // download folder on a new line when the text contains "No space left", and
                    // the error is reported with the urls and file paths joined by " # ". A null
                    // error only shows the general error string and is not reported.
                    DownloadStatus.ERROR -> {
                        downloadUpdate(newUpdate)
                        if (newUpdate.error != null) {
                            val isFreeSpaceError = newUpdate.error?.message?.contains(
                                    "No space left"
                            ) == true
                            if (isFreeSpaceError) {
                                viewModel.message.value =
                                        newUpdate.error?.message + "\n" + newUpdate.downloadFolder
                            } else {
                                viewModel.message.value =
                                        newUpdate.error?.message
                            }
                            errorReport.get().report(
                                    Exception(
                                            "${newUpdate.downloadUrl} # ${newUpdate.downloadOriginalUrl} # ${newUpdate.downloadFileUri} # ${newUpdate.downloadFile}",
                                            newUpdate.error
                                    )
                            )
                        } else {
                            viewModel.message.value =
                                    context?.getString(R.string.error_general)
                        }
                    }
                    else -> {
                        // Any other status goes through downloadUpdate, which adds QUEUED
                        // downloads not yet listed and updates those that are.
                        downloadUpdate(newUpdate)
                    }
                }
            }
        }
    }

    /**
     * A missing file posts an error message and stops; media types 1 and 2 open the swipeable
     * viewer at this row, other audio files are queued on the shared player, and anything else is
     * handed to an external viewer through GenericFileProvider.
     */
    fun openDownload(position: Int, view: View?) {
        val item = adapter?.getItem(
                position
        )
        if (item != null) {
            if (!isDownloadValid(item)) {
                return
            }

            val type = MediaFile.create(
                    item.update.downloadFile,
                    item.update.downloadFileUri
            ).type
            if (type != 2 && type != 1) {
                if (item.update.isAudio) {
                    val ud = item.update
                    context?.let { context ->
                        val player = PlayerConfig.getController(context)
                        player.play()
                        player.prepare()
                        player.setPlayWhenReady(true)
                        player.setCustomActionCallback(
                                context.getString(
                                        R.string.notification_channel_id_player
                                ),
                                null
                        )
                        player.skipToPrevious()

                        // The one-item queue takes its title from the download title, then the
                        // group title, then the file name without extension; the uri falls back to
                        // the parsed file path and the thumbnail to the file path itself.
                        val mediaData =
                                MediaData(
                                        id = ud.downloadId,
                                        title = ud.downloadTitle
                                                ?: ud.downloadGroupTitle
                                                ?: File(ud.downloadFile)
                                                        .nameWithoutExtension,
                                        url = ud.downloadFileUri ?: Uri.parse(
                                                ud.downloadFile
                                        ),
                                        mime = "audio/*",
                                        thumb = ud.downloadThumb
                                                ?: ud.downloadFile
                                )

                        player.setQueue(
                                listOf(mediaData),
                                rebuild = true
                        )
                    }
                } else {
                    activity?.let { activity ->
                        GenericFileProvider.viewFile(
                                activity,
                                item.update.downloadFile
                        )
                    }
                }
            } else {
                showShareOverlay(position, view)
            }
        }
    }

    /**
     * Shows the usage guide in a dialog that fills the window and can be closed only with its
     * button, as setCancelable(false) blocks back and outside taps.
     */
    fun showUsageDialog() {
        val activity = activity ?: return
        val builder = AlertDialog.Builder(
                activity,
                R.style.AppTheme_Alert
        )
        builder.setTitle(R.string.dialog_title_usage)
        val container = FrameLayout(activity)
        container.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        builder.setPositiveButton(
                R.string.btn_got_it
        ) { dialog, _ ->
            dialog.dismiss()
        }.setView(container).setCancelable(false)

        val window = builder.show().window
        window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The pages are inflated after the dialog is shown and added to the container already set
        // as its view, so they appear inside the open dialog.
        val itemView = LayoutInflater.from(
                activity.applicationContext
        ).inflate(R.layout.dialog_usage, container, false)

        // The usage view model is scoped to the activity, so every opening of the dialog gets the
        // same instance.
        val usageViewModel = ViewModelProvider(
                activity,
                ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
        )[UsageListViewModel::class.java]
        val listView = itemView.findViewById<RecyclerView>(R.id.listView)!!
        val adapter = UsageAdapter(listView, usageViewModel, activity)
        adapter.setHasMore(false)

        // A horizontal list with a snap helper and page indicator turns the two entries into pages
        // swiped one at a time.
        listView.layoutManager =
                LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
        LinearSnapHelper()
                .attachToRecyclerView(
                        itemView.findViewById(R.id.listView)
                )
        listView.addItemDecoration(PageIndicatorDecoration())

        val list = mutableListOf<ImageTextData>()
        list.add(
                ImageTextData(
                        R.drawable.tiktok_u1,
                        activity.getString(R.string.usage_screen_message_1)
                )
        )
        list.add(
                ImageTextData(
                        R.drawable.tiktok_u2,
                        activity.getString(R.string.usage_screen_message_2)
                )
        )

        adapter.submit(list)

        container.addView(itemView)
    }

    /**
     * The open viewer is closed and the previous presenter destroyed before a new presenter from
     * the app component shows its dialog; without an activity or app component nothing opens.
     */
    fun showDownloadDialog(prefillUrl: String?) {
        val activity = activity ?: return
        viewer?.close()
        clipboardWatcher?.destroy()
        val presenter = getAppComponent(activity)?.downloadPresenter()
        clipboardWatcher = presenter
        presenter?.showDialog(activity, prefillUrl) { downloaded: Boolean ->
            // Remember the url the user dismissed so it is not offered again
            if (!downloaded) {
                // A null prefillUrl writes null, which the SharedPreferences editor treats as
                // removing the key.
                preferences.get().edit()
                        .putString("last_cancelled_copied_url", prefillUrl)
                        .apply()
            }
        }
    }

    /**
     * The gift box and ad label are shown and animated on every call; the balloon is limited. A
     * false argument, as from showRewardAd, only animates. Otherwise the balloon is skipped while
     * one is up, while the congratulation screen is shown, or after five showings on the same day.
     */
    fun showGiftTooltip(isInitOrText: Boolean) {
        lottieGiftBox?.isVisible = true
        tvAd?.isVisible = true

        lottieGiftBox?.playAnimation()

        val showDate = preferences
                .get()
                .getLong("reward_ads_tooltip_date", 0)
        var showCount = preferences
                .get()
                .getInt("reward_ads_tooltip_count", 0)

        // The count restarts each day: a stored 5 dated today gives 6 and returns without a
        // balloon, while a stored 5 from yesterday gives 1 and shows one; count and date are saved
        // only when a balloon is built.
        if (DateUtils.isToday(showDate)) {
            showCount++
        } else showCount = 1

        if (tooltip != null || !isInitOrText || CongratulationFragment.isShown || showCount > 5) return

        val editor = preferences.get().edit()
        editor.putInt("reward_ads_tooltip_count", showCount)
        editor.putLong("reward_ads_tooltip_date", System.currentTimeMillis())
        editor.apply()

        val context = requireContext()

        val builder = Balloon.Builder(context)
        builder.width =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        Int.MIN_VALUE.toFloat(),
                        Resources
                                .getSystem()
                                .displayMetrics
                ).roundToInt()
        // The balloon is capped at 210 dp, with every dp size here converted through the system
        // display metrics instead of the fragment's resources.
        builder.maxWidth =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        210f,
                        Resources.getSystem().displayMetrics
                ).roundToInt()
        builder.text = context.getString(R.string.message_gift_rewarded_tooltip)
        builder.textColor = ContextCompat.getColor(context, R.color.colorWhite)
        builder.textSize = 12f
        builder.textGravity = Gravity.CENTER
        builder.arrowPositionRules = com.skydoves.balloon.ArrowPositionRules.ALIGN_ANCHOR
        builder.arrowSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                Resources.getSystem().displayMetrics
        ).roundToInt()
        builder.arrowPosition = 0.5f
        builder.paddingLeft = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                Resources.getSystem().displayMetrics
        ).roundToInt()
        builder.paddingRight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                Resources.getSystem().displayMetrics
        ).roundToInt()
        builder.paddingTop = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f,
                Resources.getSystem().displayMetrics
        ).roundToInt()
        builder.paddingBottom = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f,
                Resources.getSystem().displayMetrics
        ).roundToInt()
        builder.cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                Resources.getSystem().displayMetrics
        )
        builder.backgroundColor = ContextCompat.getColor(context, R.color.colorBlack90)
        builder.balloonAnimation = com.skydoves.balloon.BalloonAnimation.FADE
        // With this fragment as lifecycle owner, the Balloon library dismisses the balloon along
        // with the fragment; it fades in, shakes its highlight at once, closes on tap or after
        // 5000 ms, ignores outside touches and takes no focus.
        builder.lifecycleOwner = this
        builder.autoDismissDuration = 5000L
        builder.dismissWhenTouchOutside = false
        builder.isFocusable = false
        builder.dismissWhenClicked = true
        builder.dismissWhenShowAgain = true
        builder.balloonHighlightAnimation = com.skydoves.balloon.BalloonHighlightAnimation.SHAKE
        builder.balloonHighlightAnimationStartDelay = 0L
        // Clearing tooltip on dismiss is what allows a later call to build a new balloon.
        builder.onBalloonDismissListener = object : OnBalloonDismissListener {
            override fun onBalloonDismiss() {
                tooltip = null
            }
        }

        val balloon = builder.build()
        tooltip = balloon
        // The balloon opens below the gift box with its arrow centred on it, given arrowPosition
        // 0.5 and ALIGN_ANCHOR.
        lottieGiftBox?.let { balloon.showAlignBottom(it) }
    }

    /**
     * The filter icon turns yellow when any filter is set (a status other than UNKNOWN or a file
     * type other than -1) and keeps the toolbar accent colour when both are at those values;
     * SRC_ATOP paints the colour over the icon's opaque pixels only.
     */
    fun updateFilterIconTint() {
        val context = context ?: return
        val filterIconTint = if (
                viewModel.filterByStatus !=
                DownloadStatus.UNKNOWN ||
                viewModel.filterByFileType != -1
        ) {
            ContextCompat.getColor(
                    context,
                    R.color.colorYellow
            )
        } else ContextCompat.getColor(
                context,
                R.color.colorToolbarAccent
        )

        toolbar.menu?.findItem(R.id.action_filter)?.icon?.colorFilter =
                PorterDuffColorFilter(
                        filterIconTint,
                        PorterDuff.Mode.SRC_ATOP
                )
    }

    /**
     * The sort icon is yellow unless sorting is by MODIFIED in DESC order, so MODIFIED ascending
     * already counts as a change.
     */
    fun updateSortIconTint() {
        val context = context ?: return
        val sortIconTint = if (
                viewModel.sortBy !=
                SortField.MODIFIED ||
                viewModel.orderBy !=
                SortOrder.DESC
        ) {
            ContextCompat.getColor(
                    context,
                    R.color.colorYellow
            )
        } else ContextCompat.getColor(
                context,
                R.color.colorToolbarAccent
        )

        toolbar.menu?.findItem(R.id.action_sort)?.icon?.colorFilter =
                PorterDuffColorFilter(
                        sortIconTint,
                        PorterDuff.Mode.SRC_ATOP
                )
    }

    /**
     * Rewrites the summary line from viewModel.summary (total, queued, paused, downloading, failed
     * and downloaded progress); it is skipped once state is saved or the fragment is being removed
     * or detached.
     */
    fun updateSummary() {
        if (isStateSaved || isRemoving || isDetached) return

        val adapter = adapter ?: return
        tvSummary?.text =
                getString(
                        R.string.message_download_summary,
                        viewModel.summary.total,
                        viewModel.summary.queue,
                        viewModel.summary.pause,
                        viewModel.summary.downloading,
                        viewModel.summary.fail,
                        FileUtils.formatProgress(
                                viewModel.summary.downloaded,
                                viewModel.summary.downloadSize
                        )
                )

        // Loading more ends once either list reaches the total: with a total of 30, a full list of
        // 20 and 30 adapter rows the flag is already true.
        viewModel.loadMoreEnd.value =
                viewModel.originalList.size >= viewModel.summary.total
                        || adapter.itemCount >= viewModel.summary.total
    }

    /**
     * A linear scan over the adapter's rows that returns the first one with a matching download
     * id, or RecyclerView.NO_POSITION (-1) when none matches or there is no adapter; callers treat
     * any negative result as not listed.
     */
    fun findPositionById(downloadId: Int): Int {
        val adapter = adapter ?: return RecyclerView.NO_POSITION

        val itemCount = adapter.itemCount
        for (i in 0 until itemCount) {
            val item =
                    this.adapter?.getItem(i)
            if (item?.update?.downloadId == downloadId) {
                return i
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * The config selector for the download's url (the original url first) supplies an explicit
     * share package and the app name; the file uri comes from the storage handler when it can
     * reach the file directly, and otherwise from the FileProvider authority made of the
     * application id plus ".fileprovider".
     */
    fun shareFile(item: DownloadItem) {
        if (!isDownloadValid(item)) {
            return
        }

        val activity = activity ?: return

        val url = item.update.downloadOriginalUrl ?: item.update.downloadUrl
        val data = selectorForUrl(
                activity,
                AppConfigHolder.config,
                url
        )

        val includePackage = data?.shareAppPkg ?: ""
        val targetSocialPackage = data?.repostAppName ?: ""

        val fileHandler = StorageManager.getHandler(activity)
        val file = File(item.update.downloadFile)

        val fileUri = if (fileHandler.requireDelegate().hasFileAccess(activity, file)) {
            fileHandler.getUriForFile(activity, file.absolutePath, true)
        } else {
            FileProvider.getUriForFile(
                    activity,
                    "${BuildConfig.APPLICATION_ID}.fileprovider",
                    file
            )
        }

        // The stored mime type wins; without one the type is looked up from the file extension and
        // may still be null.
        val mimeType = item.update.downloadMimeType
                ?: MimeTypeMap
                    .getSingleton()
                    .getMimeTypeFromExtension(
                            file.extension
                    )

        if (fileUri == null) {
            activity.showToastRes(R.string.error_file_not_found, 0)
            return
        }

        try {
            // With a share package an explicit send intent starts directly; without one, sendFile
            // gets the repost package and an error text naming the app. Any throw falls back to
            // openWithPackage with both packages.
            if (includePackage.isNotEmpty()) {
                val shareIntent =
                        GenericFileProvider.createSendIntent(
                                activity,
                                fileUri,
                                includePackage,
                                mimeType
                        )
                activity.startActivity(shareIntent)
            } else {
                GenericFileProvider.sendFile(
                        activity,
                        fileUri.toString(),
                        data?.repostAppPkg,
                        mimeType,
                        activity.getString(
                                R.string.error_repost,
                                targetSocialPackage
                        )
                )
            }
        } catch (_: Throwable) {
            GenericFileProvider.openWithPackage(
                    activity,
                    fileUri.toString(),
                    includePackage,
                    data?.repostAppPkg,
                    mimeType,
                    activity.getString(
                            R.string.error_repost,
                            targetSocialPackage
                    )
            )
        }
    }

    /**
     * An id not in the adapter is added only when its status is QUEUED. A listed row whose title,
     * folder, file, file-exists flag, media key and status are all unchanged takes the new update
     * and redraws just ETA, speed, progress and state on its visible view; a change in any of
     * those fields rebinds the row. The summary is refreshed every time.
     */
    fun downloadUpdate(
            update: DownloadUpdate
    ) {
        val adapter = adapter
        val itemCount = adapter?.itemCount ?: 0
        val position = findPositionById(update.downloadId)
        if (position < 0 || position >= itemCount) {
            if (update.status == DownloadStatus.QUEUED) {
                val item = DownloadItem(update)
                Build.MANUFACTURER.contains("huawei", true)
                if (update.metadata.isNullOrEmpty()) {
                    // Do nothing
                } else {
                    item.title = update.metadata
                            ?.replace(" x ", ":")
                }
                addDownloadIfMissing(item)
                viewModel.downloader.dispatch(ClearAllCommand())
            }
        } else {
            val item = this.adapter?.getItem(position)
            if (item != null) {
                if (item.update.downloadTitle == update.downloadTitle &&
                        item.update.downloadFolder == update.downloadFolder &&
                        item.update.downloadFile == update.downloadFile &&
                        item.update.isDownloadFileExist == update.isDownloadFileExist &&
                        item.update.mediaKey == update.mediaKey &&
                        item.update.status == update.status
                ) {
                    item.update = update
                    val layoutManager = listView?.layoutManager

                    // findViewByPosition returns null for rows off screen; then only the item's
                    // update changes, and the row shows it when it is next bound.
                    val view =
                            if (layoutManager != null) {
                                layoutManager.findViewByPosition(
                                        position
                                )
                            } else null
                    (view as? DownloadItemView)
                            ?.apply {
                                setETA(item)
                                setSpeed(item)
                                setProgress(item)
                                setDownloadState(item)
                            }
                } else {
                    item.update = update
                    this.adapter?.notifyItemChanged(position)
                }
            }
        }

        updateSummary()
    }

    /**
     * Checks the full, unfiltered list by download id, so an item hidden by the filter still
     * counts as present; a new item goes to index 0 of the full list and the filter is re-run.
     */
    fun addDownloadIfMissing(
            item: DownloadItem
    ) {
        val exist = viewModel
                        .originalList
                        .find {
                            it.update.downloadId ==
                                    item.update.downloadId
                        } != null
        if (!exist) {
            viewModel.originalList.add(0, item)
            refreshList()
        }
    }

    /**
     * Opens the viewer over every listed file that exists and has media type 1 or 2, starting at
     * the tapped row's place in that list: with rows 0 (type 1), 1 (audio) and 2 (type 2) and row
     * 2 tapped, there are two entries and the start index is 1. A tapped row outside the list
     * starts at 0; no entries opens nothing.
     */
    fun showShareOverlay(position: Int, view: View?) {
        val urls = ArrayList<MediaFile>()
        var index = 0

        val adapter = adapter
        if (adapter != null) {
            val itemCount = adapter.itemCount
            for (i in 0 until itemCount) {
                val item =
                        adapter.getItem(i)
                if (item != null &&
                        item.update.isDownloadFileExist
                ) {
                    val media = MediaFile.create(
                            item.update.downloadFile,
                            item.update.downloadFileUri
                    )
                    if (media.type == 1 || media.type == 2) {
                        urls.add(media)
                        if (i == position) {
                            index = urls.size - 1
                        }
                    }
                }
            }
        }
        if (urls.isEmpty()) {
            return
        }
        val clickListner = DownloadListClickHandler(this)
        val dataFactory = GalleryItemFactory(this)
        // The overlay carries share, close and title controls; its title starts at the first shown
        // entry, and DownloadListData receives the list and overlay as the image change listener.
        val over = LayoutInflater.from(context).inflate(R.layout.layout_media_item_overlay, null)
        over.findViewById<ImageButton>(R.id.ibShare)!!.setOnClickListener(app.listeners.ViewerShareClickHandler(this, urls, 1))
        over.findViewById<ImageButton>(R.id.ibClose)!!.setOnClickListener(DownloadListClickListener(this, 0))
        over.findViewById<TextView>(R.id.tvTitle)!!.text = urls[index].title
        val themedContext = ContextThemeWrapper(
                context,
                R.style.AppTheme_Alert_FullScreen
        )
        val viewerConfig = ImageViewerConfig(
                urls,
                clickListner,
                dataFactory
        ).apply {
            this.customView = over
            this.startPosition = index
            this.showCounter = true
            this.imageChangeListener = DownloadListData(urls, over, this@DownloadListFragment)
            this.dismissListener = { viewer = null }
        }
        // The tapped row's thumbnail, when the row has one, is handed to the viewer config.
        if (view != null) {
            val thumb = view.findViewById<ImageView?>(R.id.ivThumb)
            if (thumb != null) {
                viewerConfig.thumb = thumb
            }
        }
        // Any previous viewer is closed before the new one is shown; a failure to build or show it
        // is logged and leaves viewer without the new instance.
        try {
            viewer?.close()
            val mediaViewer =
                    MediaViewer(
                            themedContext,
                            viewerConfig
                    )
            mediaViewer.show()
            viewer = mediaViewer
        } catch (e: Throwable) {
            Logger.log(e)
        }
    }

    /**
     * A download can be opened or shared only if its file is flagged as existing and its path is
     * non-empty; otherwise the file-not-found message is posted and false returned.
     */
    fun isDownloadValid(
        item: DownloadItem
    ): Boolean {
        if (!item.update.isDownloadFileExist ||
                item.update.downloadFile.isEmpty()) {
            viewModel.message.value =
                    getString(
                            R.string.error_file_not_found_message
                    )
            return false
        }
        return true
    }

    /**
     * Never returns null: a null url is looked up as an empty string, and no match yields a
     * default ContentSelector.
     */
    fun getContentSelector(
        url: String?
    ): ContentSelector {
        val selector = selectorForUrl(
                        requireContext(),
                        AppConfigHolder.config,
                        url ?: ""
                )
        return selector ?: ContentSelector()
    }

    /**
     * Each comma-separated package of repostAppPkg is tried in order and the first one with a
     * launch intent wins; the lite list is tried only when none matched and repostAppPkgLite is
     * non-empty. No intent, or a throw on start, shows the repost error naming the app.
     */
    fun repostToApp(data: ContentSelector) {
        val activity = activity
        if (activity != null) {
            var intent: Intent? = null
            val shareApps = (data.repostAppPkg
                    ?: "com.zhiliaoapp.musically,com.ss.android.ugc.trill").split(",")
            for (pkg in shareApps) {
                intent = activity.packageManager
                        .getLaunchIntentForPackage(pkg)
                if (intent != null) {
                    break
                }
            }
            if (intent == null && !data.repostAppPkgLite.isNullOrEmpty()) {
                val liteApps = (data.repostAppPkgLite ?: "com.zhiliaoapp.musically.go").split(",")
                for (pkg in liteApps) {
                    intent = activity.packageManager
                            .getLaunchIntentForPackage(pkg)
                    if (intent != null) {
                        break
                    }
                }
            }
            if (intent != null) {
                // The flags start the app in a new task, clear activities above a running instance
                // and bring it to the front.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                )
                try {
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    Logger.log(e)
                    activity.showToast(
                            activity.getString(
                                    R.string.error_repost,
                                    data.repostAppName ?: ""
                            )
                    )
                }
            } else {
                activity.showToast(
                        activity.getString(
                                R.string.error_repost,
                                data.repostAppName ?: ""
                        )
                )
            }
        }
    }

    /**
     * Once the reward ad's callback runs, the gift box animates again, but the false argument
     * keeps the balloon from showing.
     */
    fun showRewardAd() {
        val activity = activity ?: return
        rewardAdManager.get().showRewardAds(activity) {
            showGiftTooltip(false)
        }
    }

    /**
     * The host activity must implement ResultCallback, otherwise the cast throws
     * ClassCastException; it receives the storage handler before the check. A writable path opens
     * the rename dialog at once; otherwise a permission request runs and the path is checked again
     * in its callback, whatever the granted flag, and a path that is still not writable posts the
     * write-permission error.
     */
    fun ensureWritePermission(
        item: DownloadItem
    ) {
        val activity =
                activity
                        ?: return
        val fileHandler = StorageManager.getHandler(
                activity
        )
        (activity as ResultCallback).onResult(
                fileHandler
        )

        val filePath = item.update.downloadFile
        if (fileHandler.canWritePath(
                        activity,
                        filePath
                )) {
            showRenameDialog(item)
        } else {
            fileHandler.requestStoragePermission(
                    activity,
                    filePath,
                    null
            ) { _: Boolean ->
                if (fileHandler.canWritePath(
                                activity,
                                filePath
                        )) {
                    showRenameDialog(
                            item
                    )
                } else {
                    viewModel.message.value =
                            context?.getString(
                                    R.string.error_write_permission
                            )
                }
            }
        }
    }

    /**
     * Starts the contextual action mode, then rebinds every row with the ad binder marked not
     * loaded; showActionSheet sets it back to loaded after sending a command.
     */
    fun enterSelectionMode() {
        val activity = activity
        activity?.startActionMode(
                actionModeCallback
        )
        val adapter = adapter
        adapter?.adBinder?.loaded = false
        adapter?.notifyDataSetChanged()
    }

    // Converts selected adapter positions into download ids
    fun mapToDownloadIds(positions: List<Int>): List<Int> {
        // Positions with no item are skipped, so the result can be shorter than the positions
        // passed in.
        val ids = ArrayList<Int>()
        for (position in positions) {
            val item = adapter?.getItem(position)
            if (item != null) {
                ids.add(item.update.downloadId)
            }
        }
        return ids
    }

    val actionModeCallback =
            object : ActionMode.Callback {
                // Pull-to-refresh is off while rows are being selected and comes back on in
                // onDestroyActionMode.
                override fun onCreateActionMode(
                        mode: ActionMode?,
                        menu: Menu?
                ): Boolean {
                    adapter?.setRefreshEnabled(false)
                    actionMode = mode
                    return true
                }

                override fun onPrepareActionMode(
                        mode: ActionMode?,
                        menu: Menu?
                ): Boolean {
                    if (menu != null) {
                        // Clearing first keeps repeated prepare calls from adding the selection
                        // items twice.
                        menu.clear()
                        mode?.menuInflater?.inflate(
                                R.menu.menu_file_selection_action_mode,
                                menu
                        )
                    }
                    return true
                }

                override fun onActionItemClicked(
                        mode: ActionMode?,
                        item: MenuItem?
                ): Boolean {
                    // Delete and remove ask first through a confirmation sheet; pause, resume and
                    // retry pass no title and are sent straight away. Every click, on a known item
                    // or not, is reported as handled.
                    when (item?.itemId) {
                        R.id.action_delete_all -> {
                            showActionSheet(
                                    selectedPositions,
                                    R.string.message_confirm_delete_selected_downloads,
                                    R.string.btn_delete_all,
                                    R.drawable.ic_delete_sweep_black_24dp,
                                    DeleteIdsCommand(
                                            mapToDownloadIds(selectedPositions)
                                    )
                            )
                        }
                        R.id.action_remove_all -> {
                            showActionSheet(
                                    selectedPositions,
                                    R.string.message_confirm_remove_selected_downloads,
                                    R.string.btn_remove_all,
                                    R.drawable.ic_delete_black_24dp,
                                    RemoveIdsCommand(
                                            mapToDownloadIds(selectedPositions)
                                    )
                            )
                        }
                        R.id.action_pause_all -> {
                            showActionSheet(
                                    selectedPositions,
                                    null,
                                    null,
                                    null,
                                    PauseIdsCommand(
                                            mapToDownloadIds(selectedPositions)
                                    )
                            )
                        }
                        R.id.action_resume_all -> {
                            showActionSheet(
                                    selectedPositions,
                                    null,
                                    null,
                                    null,
                                    ResumeIdsCommand(
                                            mapToDownloadIds(selectedPositions)
                                    )
                            )
                        }
                        R.id.action_retry_all -> {
                            showActionSheet(
                                    selectedPositions,
                                    null,
                                    null,
                                    null,
                                    RetryIdsCommand(
                                            mapToDownloadIds(selectedPositions)
                                    )
                            )
                        }
                    }
                    return true
                }

                override fun onDestroyActionMode(
                        mode: ActionMode?
                ) {
                    // Leaving selection mode by any route drops the selection, turns refresh back
                    // on and rebinds every row before actionMode is cleared.
                    selectedPositions.clear()
                    adapter?.setRefreshEnabled(true)
                    adapter?.notifyDataSetChanged()
                    actionMode = null
                }
            }

    /**
     * The rename goes through the download service: the new name is sanitized, placed in the
     * file's current folder and sent with the download id as a RenameDownloadCommand. Typing the
     * old name sends nothing, a blank name posts the empty-name error, and a null result does
     * nothing.
     */
    fun showRenameDialog(
        item: DownloadItem
    ) {
        val file =
                File(item.update.downloadFile)
        val oldName = file.name
        val extension = file.extension
        showInputDialog(
                context,
                R.string.dialog_title_rename_file,
                R.string.dialog_message_rename_file,
                R.string.dialog_hint_rename_file,
                1,
                oldName
        ) { newName: String? ->
            if (newName != null) {
                if (newName.isNotBlank()) {
                    val modified =
                            if (newName.trim()
                                            .isEmpty()
                            ) {
                                "$newName.$extension"
                            } else {
                                newName
                            }
                    // The comparison uses the whole old name with its extension, and the typed
                    // name is used as it stands: "clip" entered for "clip.mp4" names the file
                    // "clip", after sanitizing.
                    if (modified != oldName) {
                        val destFile = File(
                                file.parentFile,
                                FileUtils.sanitizeFileName(modified)
                        )
                        viewModel.downloader.dispatch(
                                RenameDownloadCommand(
                                        item.update.downloadId,
                                        destFile.absolutePath
                                )
                        )
                        // Each rename that is sent is followed by an interstitial ad request on
                        // the current activity.
                        activity?.let { activity ->
                            adManager.get()
                                    .interstitial
                                    .get()
                                    .showInterstitial(
                                            activity,
                                            3
                                    )
                        }
                    }
                } else {
                    viewModel.message.value =
                            context?.getString(
                                    R.string.error_file_empty
                            )
                }
            }
        }
    }
}
