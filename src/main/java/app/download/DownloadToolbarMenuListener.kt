/*
 * Handles clicks on the download list's toolbar menu. Each item id maps to an action on the
 * DownloadListFragment passed as target: dispatching service commands through its view model's
 * downloader, opening settings, or building SheetView sheets for filtering, sorting and confirming
 * bulk removal. Bulk pause, resume and retry gather the ids of every DownloadItem in the
 * fragment's adapter and send them in one command. The filter and sort sheets preselect the
 * options matching the view model's current state and hand changes to FilterCheckedListener and
 * SortCheckedListener. The kind field is not read here.
 */
package app.download

import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.reward.redeem.RewardAdManager
import app.service.command.RetryIdsCommand
import app.service.command.PauseIdsCommand
import app.service.command.ResumeIdsCommand
import com.code.app.sheetview.SheetView
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.more.settings.SettingsActivity
import com.code.app.downloader.model.DownloadStatus
import downloadlist.FilterCheckedListener
import downloadlist.SortCheckedListener
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/**
 * The download list's toolbar menu: the download-list branch of app.admob.MultiCallback's
 * onMenuItemClick (kind 3).
 */
class DownloadToolbarMenuListener(val target: Any?, val kind: Int) : Toolbar.OnMenuItemClickListener {

    /**
     * Every path returns false, including the reward-profile branch without an activity, so a
     * click is never reported as consumed; unlisted item ids do nothing.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // The target must be a DownloadListFragment; any other object makes this cast throw.
        val listFragment = target as DownloadListFragment
        when (item.itemId) {
            R.id.action_new_download -> listFragment.showUrlPrefill(null)
            // Reposts through the content selector looked up for the literal host tiktok.com.
            R.id.action_open_target_app -> listFragment.repostToApp(listFragment.getContentSelector("tiktok.com"))
            R.id.action_batch_select -> listFragment.enterSelectionMode()
            // The in-place variant's flag is constant false here: SettingsActivity is started.
            // Nothing happens while the fragment has no activity.
            R.id.action_settings -> listFragment.activity?.let { activity ->
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
            }
            // Nothing is dispatched when the adapter is null. Positions where getItemOrNull gives
            // null are skipped, so the command carries only ids of present items; an empty adapter
            // sends an empty list.
            R.id.action_pause_all -> listFragment.adapter?.let { adapter ->
                var ids = mutableListOf<Int>()
                for (i in 0 until adapter.itemCount) {
                    // The cast admits null but throws for an item of any other type.
                    val downloadItem = adapter.getItemOrNull(i) as DownloadItem?
                    downloadItem?.let { ids.add(it.getId()) }
                }
                listFragment.viewModel.downloader.dispatch(PauseIdsCommand(ids))
            }

            // Same id gathering as pause-all, but sends ResumeIdsCommand.
            R.id.action_resume_all -> listFragment.adapter?.let { adapter ->
                var ids = mutableListOf<Int>()
                for (i in 0 until adapter.itemCount) {
                    val downloadItem = adapter.getItemOrNull(i) as DownloadItem?
                    downloadItem?.let { ids.add(it.getId()) }
                }
                listFragment.viewModel.downloader.dispatch(ResumeIdsCommand(ids))
                // The literal "tiktok" never contains "_kc", so the start-downloading message is
                // always posted after the resume command.
                if (!"tiktok".contains("_kc"))
                    listFragment.viewModel.message.setValue(listFragment.getString(R.string.message_start_downloading))
            }

            // Gathers ids the same way and, like resume-all, always posts the start-downloading
            // message after dispatching.
            R.id.action_retry_all -> listFragment.adapter?.let { adapter ->
                val ids = mutableListOf<Int>()
                for (i in 0 until adapter.itemCount) {
                    val downloadItem = adapter.getItemOrNull(i) as DownloadItem?
                    downloadItem?.let { ids.add(it.getId()) }
                }
                listFragment.viewModel.downloader.dispatch(RetryIdsCommand(ids))
                if (!"tiktok".contains("_kc"))
                    listFragment.viewModel.message.setValue(listFragment.getString(R.string.message_start_downloading))
            }

            // Remove-all confirmation sheet; its button runs ClearAndReloadClickListener for this
            // fragment.
            R.id.action_remove_all -> confirmAll(
                listFragment, R.string.message_confirm_remove_all_downloads, R.string.btn_remove_all,
                ClearAndReloadClickListener(listFragment)
            )

            // Delete-all confirmation sheet; its button runs ReloadDownloadsClick, which sends
            // service code 6 and then reloads the list.
            R.id.action_delete_all -> confirmAll(
                listFragment, R.string.message_confirm_delete_all_downloads, R.string.btn_delete_all,
                ReloadDownloadsClick(listFragment)
            )

            // One sheet with two radio groups, both of groupType 1: download status
            // (group_filter_status) and file type (group_filter_file_type). The first option of
            // each group also carries that group's divider heading, in caps, with weight 0.5f.
            R.id.action_filter -> {
                val view = SheetView.create(listFragment.requireActivity())
                view.setMessageRes(R.string.title_filter_downloads, true)
                // Show all is checked when filterByStatus is DownloadStatus.UNKNOWN; each
                // following option is checked only for its own status.
                view.addRadioOption(
                    R.string.title_show_all,
                    isChecked = listFragment.viewModel.filterByStatus == DownloadStatus.UNKNOWN,
                    groupId = "group_filter_status",
                    dividerRes = R.string.title_filter_download_status, dividerAllCaps = true, weight = 0.5f,
                    groupType = 1
                )
                view.addRadioOption(
                    R.string.title_downloading_only,
                    isChecked = listFragment.viewModel.filterByStatus == DownloadStatus.DOWNLOADING,
                    groupId = "group_filter_status", groupType = 1
                )
                view.addRadioOption(
                    R.string.title_completed_only,
                    isChecked = listFragment.viewModel.filterByStatus == DownloadStatus.COMPLETED,
                    groupId = "group_filter_status", groupType = 1
                )
                view.addRadioOption(
                    R.string.title_paused_only,
                    isChecked = listFragment.viewModel.filterByStatus == DownloadStatus.PAUSED,
                    groupId = "group_filter_status", groupType = 1
                )
                view.addRadioOption(
                    R.string.title_queueing_only,
                    isChecked = listFragment.viewModel.filterByStatus == DownloadStatus.QUEUED,
                    groupId = "group_filter_status", groupType = 1
                )
                view.addRadioOption(
                    R.string.title_fail_only,
                    isChecked = listFragment.viewModel.filterByStatus == DownloadStatus.ERROR,
                    groupId = "group_filter_status", groupType = 1
                )
                // The file-type filter is an int: -1 checks Show all, and 0 to 4 check GIF, image,
                // video, audio and file in that order; any other value leaves no option in this
                // group checked.
                view.addRadioOption(
                    R.string.title_show_all,
                    isChecked = listFragment.viewModel.filterByFileType == -1,
                    groupId = "group_filter_file_type",
                    dividerRes = R.string.title_filter_file_type, dividerAllCaps = true, weight = 0.5f,
                    groupType = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_gif,
                    isChecked = listFragment.viewModel.filterByFileType == 0,
                    groupId = "group_filter_file_type", groupType = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_image,
                    isChecked = listFragment.viewModel.filterByFileType == 1,
                    groupId = "group_filter_file_type", groupType = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_video, isChecked = listFragment.viewModel.filterByFileType == 2,
                    groupId = "group_filter_file_type", groupType = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_audio, isChecked = listFragment.viewModel.filterByFileType == 3,
                    groupId = "group_filter_file_type", groupType = 1
                )
                view.addRadioOption(
                    R.string.title_file_type_file, isChecked = listFragment.viewModel.filterByFileType == 4,
                    groupId = "group_filter_file_type", groupType = 1
                )
                // Picking an option is handled by FilterCheckedListener; building the sheet
                // changes no filter.
                view.radioCheckedListener = FilterCheckedListener(listFragment)
                view.addSpace()
                view.show(null)
            }

            // Sort sheet with two groups: the field (sort_by: name, added as MODIFIED, size) and
            // the direction (sort_order: descending, ascending), each checked from the view
            // model's current sortBy and orderBy.
            R.id.action_sort -> {
                val view = SheetView.create(listFragment.requireActivity())
                view.setMessageRes(R.string.title_sort_downloads, true)
                view.addDivider(R.string.title_sort_by)
                view.addRadioOption(
                    R.string.title_sort_by_name,
                    isChecked = listFragment.viewModel.sortBy == SortField.NAME,
                    groupId = "sort_by"
                )
                view.addRadioOption(
                    R.string.title_sort_by_added,
                    isChecked = listFragment.viewModel.sortBy == SortField.MODIFIED,
                    groupId = "sort_by"
                )
                view.addRadioOption(
                    R.string.title_sort_file_size,
                    isChecked = listFragment.viewModel.sortBy == SortField.SIZE,
                    groupId = "sort_by"
                )
                view.addDivider(R.string.title_order_by)
                view.addRadioOption(
                    R.string.title_order_desc,
                    isChecked = listFragment.viewModel.orderBy == SortDirection.DESC,
                    groupId = "sort_order"
                )
                view.addRadioOption(
                    R.string.title_order_asc,
                    isChecked = listFragment.viewModel.orderBy == SortDirection.ASC,
                    groupId = "sort_order"
                )
                // Picking a field or direction is handled by SortCheckedListener; the sheet itself
                // does not re-sort.
                view.radioCheckedListener = SortCheckedListener(listFragment)
                view.addSpace()
                view.show(null)
            }

            // Calls onAppAttach on the lazily fetched ad manager with the fragment's context;
            // requireContext throws when the fragment is detached.
            R.id.action_debug_view -> listFragment.adManager.get().onAppAttach(listFragment.requireContext())

            // The lazy value is cast to RewardAdManager before opening the profile; with no
            // activity the method returns false at once.
            R.id.action_reward_profile -> listFragment.activity?.let { activity ->
                (listFragment.rewardAdManager.get() as RewardAdManager).openRewardProfile(activity)
            } ?: return false

            R.id.action_usage -> listFragment.showUsageDialog()
        }
        return false
    }

    /** The remove-all and delete-all sheet: [message] above a [button] that runs [onClick]; none without an activity. */
    private fun confirmAll(listFragment: DownloadListFragment, message: Int, button: Int, onClick: (View) -> Unit) {
        // Returns before building anything when the fragment has no activity, so no sheet appears
        // then.
        val view = SheetView.create(listFragment.activity ?: return)
        view.setMessageRes(message)
        // The button row uses the sweep-delete icon and runs onClick when tapped.
        view.setTitle(button, R.drawable.ic_delete_sweep_black_24dp, onClick = onClick)
        view.addSpace()
        view.show(null)
    }
}
