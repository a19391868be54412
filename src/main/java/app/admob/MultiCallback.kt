/*
 * Bundles many unrelated single-method callbacks into one class: each instance holds an untyped
 * target and an integer kind, and every interface method casts target to the type its caller
 * expects. Only apply, consume and run branch on kind. The other methods assume one fixed target
 * type, so a MultiCallback must be built with the target and kind that match the interface it will
 * be invoked through, or a ClassCastException follows. Handlers cover download-list toolbar
 * actions, re-checking the download engine's execution mode, database cleanup for logged events,
 * scheduling pending events, cancelling web scrapers, reward and app-set-id callbacks, and
 * bridging a Task into a TaskCompletionSource. No state is kept beyond the two constructor values.
 */
package app.admob

import adapter.ItemAdapter
import app.ads.AdCallback
import app.ads.AdManager
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.support.v4.media.d_2
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import binders.ViewHolderBinder
import app.codec.AdLoadListener
import codec.ResultCombiner
import codec.ResultMapper
import com.chartboost.sdk.impl.m0_2
import com.code.app.downloader.model.DownloadStatus
import com.code.app.sheetview.SheetView
import com.code.app.view.base.BaseActivity
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.settings.SettingsActivity
import com.code.domain.app.model.App
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.service.command.RetryIdsCommand
import app.service.command.PauseIdsCommand
import app.service.command.RemoveIdsCommand
import app.service.command.ResumeIdsCommand
import delivery.DeliveryContract
import app.download.ClearAndReloadClickListener
import app.download.DownloadItem
import downloadlist.FilterCheckedListener
import app.download.MoreToolbarSetup
import app.download.ReloadDownloadsClick
import downloadlist.SortCheckedListener
import app.download.SortField
import app.download.SortOrder2
import app.downloader.manager.GenericTaskHandler
import app.downloader.manager.TotalDownloadManager
import downloadmodel.ActionItem
import eventmodel.DeliveryEvent
import events.EventProcessor
import eventstore.CursorProcessor
import functions.Action
import functions.Mapper
import guard.WorkGuard
import holders.ScrapeHolder
import links.LinkOpener
import listeners.ListenerRegistry
import logging.Logger
import app.media.extract.MediaRepository
import nh.o_2
import reactive.MediaSingle
import requests.RequestFactory
import app.reward.redeem.RewardAdManager
import app.scrape.WebViewScrapper
import transfer.TasksLoadedListener
import transfer.TransferEngine
import ug.g_2
import vg.k_2

/**
 * Shared callback implementation; [kind] selects the behaviour of the methods
 * that serve more than one caller.
 */
class MultiCallback(
    val target: Any?,
    val kind: Int
) : OnUserEarnedRewardListener,
    OnSuccessListener<Any?>,
    TasksLoadedListener,
    Toolbar.OnMenuItemClickListener,
    ItemAdapter.OnItemClickListener,
    Action,
    Mapper,
    WorkGuard.EnqueueCallback,
    CursorProcessor.Callback,
    ListenerRegistry.Callback,
    Continuation<Any?, Any?> {

    /**
     * With kind 6 the target must be a MediaRepository and t a MediaSingle, and the result is the
     * transformed single. Any other kind treats target as a CursorProcessor and t as an open
     * SQLiteDatabase, and returns null after two writes.
     */
    override fun apply(t: Any?): Any? = when (kind) {
        6 -> (target as MediaRepository).let {
            val single = t as MediaSingle
            // Each error is paired with its retry count (0 to 2) before mapping, so the third
            // error is final (ResultCombiner.attempts()).
            single.combineWith(MediaSingle.range(0, 3), ResultCombiner.INSTANCE).transform(ResultMapper.INSTANCE)
        }

        else -> (target as CursorProcessor).let { processor ->
            val database = t as SQLiteDatabase
            // Clears log_event_dropped before the state row is stamped, so the recorded time
            // follows the cleared table. The statement has no WHERE clause, so every row is
            // deleted.
            database.compileStatement("DELETE FROM log_event_dropped").execute()
            // The clock reading is concatenated straight into the SQL text rather than bound, and
            // the UPDATE has no WHERE clause, so it touches every row of global_log_event_state.
            database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + processor.clock.getTime())
                .execute()
            null
        }
    }

    /**
     * kind 11 delivers the event held as target to the DeliveryView passed in, while kind 12
     * ignores target and binds the given ViewHolderBinder.
     */
    override fun consume(t: Any?) {
        when (kind) {
            11 -> (target as DeliveryEvent).let { event ->
                (t as DeliveryContract.DeliveryView).onDeliveryEvent(event)
            }

            12 -> (t as ViewHolderBinder).bind()
            else -> {
                d_2.h(target)
                t as DeliveryContract.DeliveryView
                throw NullPointerException()
            }
        }
    }

    /**
     * Re-checks whether the engine's chosen execution mode agrees with the parallel setting. On a
     * mismatch, it asks fetch to query its downloads again, with handlers bound to the same
     * manager.
     */
    override fun onTasksLoaded(tasks: Any?) {
        val manager = target as TotalDownloadManager
        val downloads = tasks as List<*>
        val sequential = TransferEngine.ExecutionMode.SEQUENTIAL
        val parallel = TransferEngine.ExecutionMode.PARALLEL
        // k_2.d0 on the loaded list gives the item used for the probe; a null result ends the
        // method without any query.
        val download = k_2.d0(downloads) as ActionItem?
        if (download != null) {
            // The engine chooses between the two modes for a GET request built from the item. If
            // fetch, its config or the engine is null, SEQUENTIAL is assumed.
            var mode = manager.fetch?.config?.engine?.run {
                selectMode(RequestFactory.createRequest(download, "GET"), setOf(parallel, sequential))
            } ?: sequential
            // This is a mismatch test: parallel enabled but mode SEQUENTIAL, or parallel disabled
            // but mode PARALLEL. Example: parallel enabled with no engine gives SEQUENTIAL, a
            // mismatch, so the query runs; parallel disabled with no engine gives no query.
            if (manager.downloadConfig.isParallelEnabled() && mode != parallel || !manager.downloadConfig.isParallelEnabled() && mode == parallel) {
                manager.fetch?.queryDownloads(AdLoadListener(manager, 2), GenericTaskHandler(manager, 0))
            }
        }
    }

    /**
     * Opens the link of the clicked App in the activity held as target; an App without a link is
     * ignored.
     */
    override fun onItemClick(adapter: ItemAdapter, v: View, position: Int) {
        val activity = target as BaseActivity
        (adapter.getItemOrNull(position) as App).getLink()?.let { LinkOpener.openUrl(activity, it) }
    }

    /**
     * The target must be a DownloadListFragment. Every path, including ids not listed here, ends
     * by returning false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val listFragment = target as DownloadListFragment
        when (item.itemId) {
            R.id.action_new_download -> listFragment.showUrlPrefill(null)
            // Passes the selector obtained for a fixed host string to repostToApp.
            R.id.action_open_target_app -> listFragment.repostToApp(listFragment.getContentSelector("tiktok.com"))
            R.id.action_batch_select -> listFragment.enterSelectionMode()
            // A detached fragment (null activity) does nothing here.
            R.id.action_settings -> listFragment.activity?.let { activity ->
                if (o_2.d0("tiktok", "_kc", false)) {
                    val navigator = listFragment.navigator.get()
                    val fragmentManager = activity.supportFragmentManager
                    val className = MoreTabFragment::class.java.name
                    val bundle = Bundle()
                    // The fragment is built through the activity's FragmentFactory from the class
                    // name, given an empty Bundle, then added with MoreToolbarSetup.
                    val fragment = activity.supportFragmentManager.fragmentFactory
                        .instantiate(Fragment::class.java.classLoader!!, className)
                    fragment.arguments = bundle
                    navigator.addFragment(fragmentManager, fragment, null, toolbarSetup = MoreToolbarSetup)
                } else activity.startActivity(Intent(activity, SettingsActivity::class.java))
            }

            // Collects the id of every adapter position from 0 to itemCount - 1, skipping null
            // items, and dispatches them in one PauseIdsCommand. An empty adapter dispatches an
            // empty list; with no adapter nothing is sent.
            R.id.action_pause_all -> listFragment.adapter?.let { adapter ->
                var ids = mutableListOf<Int>()
                for (i in 0 until adapter.itemCount) {
                    val downloadItem = adapter.getItemOrNull(i) as DownloadItem?
                    downloadItem?.let { ids.add(it.download.getId()) }
                }
                listFragment.getViewModel().getDownloader().dispatch(PauseIdsCommand(ids))
            }

            // Uses the same id collection as pause-all, sent as a ResumeIdsCommand.
            R.id.action_resume_all -> listFragment.adapter?.let { adapter ->
                var ids = mutableListOf<Int>()
                for (i in 0 until adapter.itemCount) {
                    val downloadItem = adapter.getItemOrNull(i) as DownloadItem?
                    downloadItem?.let { ids.add(it.download.getId()) }
                }
                listFragment.getViewModel().getDownloader().dispatch(ResumeIdsCommand(ids))
                // The start-downloading message is sent only when o_2.d0 returns false for the
                // same arguments used by the settings branch.
                if (!o_2.d0("tiktok", "_kc", false))
                    listFragment.getViewModel().getMessage().send(listFragment.getString(R.string.message_start_downloading))
            }

            // Retries with the same ids and the same message rule as resume-all.
            R.id.action_retry_all -> listFragment.adapter?.let { adapter ->
                val ids = mutableListOf<Int>()
                for (i in 0 until adapter.itemCount) {
                    val downloadItem = adapter.getItemOrNull(i) as DownloadItem?
                    downloadItem?.let { ids.add(it.download.getId()) }
                }
                listFragment.getViewModel().getDownloader().dispatch(RetryIdsCommand(ids))
                if (!o_2.d0("tiktok", "_kc", false))
                    listFragment.getViewModel().getMessage().send(listFragment.getString(R.string.message_start_downloading))
            }

            // Asks for confirmation in a SheetView. ClearAndReloadClickListener runs only when the
            // titled button is clicked, not when the sheet opens.
            R.id.action_remove_all -> listFragment.activity?.let { activity ->
                val view = SheetView.create(activity)
                view.setMessageRes(R.string.message_confirm_remove_all_downloads)
                view.setTitle(
                    R.string.btn_remove_all, R.drawable.ic_delete_sweep_black_24dp,
                    onClick = ClearAndReloadClickListener(listFragment)
                )
                // The o_2.d0 result picks how the sheet appears: as an alert with a close-button
                // label, or as a plain sheet with trailing space.
                if (o_2.d0("tiktok", "_kc", false))
                    view.showAlert(g_2(activity.getString(R.string.btn_close), null))
                else {
                    view.addSpace()
                    view.show(null)
                }
            }

            // Built like remove-all, but with the delete message and ReloadDownloadsClick as the
            // button action.
            R.id.action_delete_all -> listFragment.activity?.let { activity ->
                val view = SheetView.create(activity)
                view.setMessageRes(R.string.message_confirm_delete_all_downloads)
                view.setTitle(
                    R.string.btn_delete_all, R.drawable.ic_delete_sweep_black_24dp,
                    onClick = ReloadDownloadsClick(listFragment)
                )
                if (o_2.d0("tiktok", "_kc", false))
                    view.showAlert(g_2(activity.getString(R.string.btn_close), null))
                else {
                    view.addSpace()
                    view.show(null)
                }
            }

            // Builds two radio groups tied together by groupName. Title, divider and focus space
            // are set only on the first option, which heads each group. Each option starts checked
            // only when the view model's current value matches it, so at most one per group is
            // checked.
            R.id.action_filter -> {
                val view = SheetView.create(listFragment.requireActivity())
                view.setMessageRes(R.string.title_filter_downloads, true)
                // DownloadStatus.UNKNOWN is the no-status-filter value, so this show-all option is
                // checked when no status is chosen.
                view.addRadioOption(
                    R.string.title_show_all,
                    checked = listFragment.getViewModel().getFilterByStatus() == DownloadStatus.UNKNOWN,
                    groupName = "group_filter_status",
                    title = R.string.title_filter_download_status, showDivider = true, groupFocusSpace = 0.5f,
                    mode = 1
                )
                view.addRadioOption(
                    R.string.title_downloading_only,
                    checked = listFragment.getViewModel().getFilterByStatus() == DownloadStatus.DOWNLOADING,
                    groupName = "group_filter_status", mode = 1
                )
                view.addRadioOption(
                    R.string.title_completed_only,
                    checked = listFragment.getViewModel().getFilterByStatus() == DownloadStatus.COMPLETED,
                    groupName = "group_filter_status", mode = 1
                )
                view.addRadioOption(
                    R.string.title_paused_only,
                    checked = listFragment.getViewModel().getFilterByStatus() == DownloadStatus.PAUSED,
                    groupName = "group_filter_status", mode = 1
                )
                view.addRadioOption(
                    R.string.title_queueing_only,
                    checked = listFragment.getViewModel().getFilterByStatus() == DownloadStatus.QUEUED,
                    groupName = "group_filter_status", mode = 1
                )
                view.addRadioOption(
                    R.string.title_fail_only,
                    checked = listFragment.getViewModel().getFilterByStatus() == DownloadStatus.ERROR,
                    groupName = "group_filter_status", mode = 1
                )
                // File type uses -1 for no filter and 0 to 4 for gif, image, video, audio and
                // file, in the order the options are added.
                view.addRadioOption(
                    R.string.title_show_all,
                    checked = listFragment.getViewModel().getFilterByFileType() == -1,
                    groupName = "group_filter_file_type",
                    title = R.string.title_filter_file_type, showDivider = true, groupFocusSpace = 0.5f,
                    mode = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_gif,
                    checked = listFragment.getViewModel().getFilterByFileType() == 0,
                    groupName = "group_filter_file_type", mode = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_image,
                    checked = listFragment.getViewModel()
                        .getFilterByFileType() == 1,
                    groupName = "group_filter_file_type", mode = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_video, checked = listFragment.getViewModel()
                        .getFilterByFileType() == 2,
                    groupName = "group_filter_file_type", mode = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_audio, checked = listFragment.getViewModel()
                        .getFilterByFileType() == 3,
                    groupName = "group_filter_file_type", mode = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_file, checked = listFragment.getViewModel()
                        .getFilterByFileType() == 4,
                    groupName = "group_filter_file_type", mode = 1
                )
                // FilterCheckedListener receives selection changes for both groups; it is attached
                // after all options exist and before show.
                view.onRadioOptionSelectedChangeListener = FilterCheckedListener(listFragment)
                view.addSpace()
                view.show(null)
            }

            // Same pattern for sorting: three fields under one divider and two orders under
            // another, with SortCheckedListener handling changes.
            R.id.action_sort -> {
                val view = SheetView.create(listFragment.requireActivity())
                view.setMessageRes(R.string.title_sort_downloads, true)
                view.addDivider(R.string.title_sort_by, null)
                view.addRadioOption(
                    R.string.title_sort_by_name,
                    checked = listFragment.getViewModel().getSortBy() == SortField.NAME,
                    groupName = "sort_by"
                )
                view.addRadioOption(
                    R.string.title_sort_by_added,
                    checked = listFragment.getViewModel().getSortBy() == SortField.MODIFIED,
                    groupName = "sort_by"
                )
                view.addRadioOption(
                    R.string.title_sort_file_size,
                    checked = listFragment.getViewModel().getSortBy() == SortField.SIZE,
                    groupName = "sort_by"
                )
                view.addDivider(R.string.title_order_by, null)
                view.addRadioOption(
                    R.string.title_order_desc,
                    checked = listFragment.getViewModel().getOrderBy() == SortOrder2.DESC,
                    groupName = "sort_order"
                )
                view.addRadioOption(
                    R.string.title_order_asc,
                    checked = listFragment.getViewModel().getOrderBy() == SortOrder2.ASC,
                    groupName = "sort_order"
                )
                view.onRadioOptionSelectedChangeListener = SortCheckedListener(listFragment)
                view.addSpace()
                view.show(null)
            }

            // Calls onAppAttach on the ad manager with the fragment's context; requireContext
            // throws if the fragment is detached.
            R.id.action_debug_view -> (listFragment.getAdManager().get() as AdManager).onAppAttach(listFragment.requireContext())

            // Opens the reward profile in the host activity. With no activity it returns false,
            // the same value the normal path reaches.
            R.id.action_reward_profile -> listFragment.activity?.let { activity ->
                (listFragment.getRewardAdManager().get() as RewardAdManager).openRewardProfile(activity)
            } ?: return false

            R.id.action_usage -> listFragment.showUsageDialog()
        }
        return false
    }

    /**
     * Hands the app set id result to m0_2.a on the target; a result of another type fails the
     * cast.
     */
    override fun onSuccess(result: Any?) {
        (target as m0_2).a(result as AppSetIdInfo)
    }

    /**
     * Loads every pending event from the store and schedules each one with a second argument of 1,
     * then returns null.
     */
    override fun enqueueAll(): Any? {
        val processor = target as EventProcessor
        processor.eventStore.loadPending().forEach { processor.scheduler.schedule(it, 1) }
        return null
    }

    /**
     * kind 5 cancels the scraper held directly. Any other kind reads it from a ScrapeHolder, where
     * a null element means there is nothing to cancel.
     */
    override fun run() {
        when (kind) {
            5 -> (target as WebViewScrapper).let { scrapper ->
                Logger.tree.debug("SocialService doOnCancel")
                scrapper.cancel()
            }

            else -> (target as ScrapeHolder).let { holder ->
                Logger.tree.debug("TwitchService doOnCancel")
                (holder.element as WebViewScrapper?)?.cancel()
            }
        }
    }

    /**
     * Forwards event code 2 with the reward amount to the AdCallback; a null target drops the
     * reward silently.
     */
    override fun onUserEarnedReward(item: RewardItem) {
        (target as AdCallback?)?.onAdEvent(2, item.amount)
    }

    /**
     * Copies the finished task's outcome into the TaskCompletionSource held as target. The trySet
     * calls leave an already completed source unchanged instead of throwing. Returns null, so the
     * continuation's own task completes with null.
     */
    override fun then(task: Task<Any?>): Any? = (target as TaskCompletionSource<Any?>).let { source ->
        if (task.isSuccessful) source.trySetResult(task.result)
        else source.trySetException(task.exception!!)
        null
    }

}
