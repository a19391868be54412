package app.download

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.reward.redeem.RewardAdManager
import app.service.command.CancelIdsCommand
import app.service.command.PauseIdsCommand
import app.service.command.ResumeIdsCommand
import com.code.app.sheetview.SheetView
import com.code.app.view.download.DownloadListFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/**
 * The download list's toolbar menu: the download-list branch of app.admob.MultiCallback's
 * onMenuItemClick (kind 3). The settings item waits for SettingsActivity, and the filter and sort
 * sheets for the sheet's radio groups; their branches stay in MultiCallback.
 */
class DownloadToolbarMenuListener(val target: Any?, val kind: Int) : Toolbar.OnMenuItemClickListener {

    /**
     * This always returns false, including for items handled below.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val listFragment = target as DownloadListFragment
        when (item.itemId) {
            R.id.action_new_download -> listFragment.showUrlPrefill(null)
            R.id.action_open_target_app -> listFragment.repostToApp(listFragment.getContentSelector("tiktok.com"))
            R.id.action_batch_select -> listFragment.enterSelectionMode()
            // Ids are gathered from every adapter position and null rows are skipped. An empty
            // list still dispatches a command with no ids.
            R.id.action_pause_all -> listFragment.adapter?.let { adapter ->
                var ids = mutableListOf<Int>()
                for (i in 0 until adapter.itemCount) {
                    val downloadItem = adapter.getItemOrNull(i) as DownloadItem?
                    downloadItem?.let { ids.add(it.getId()) }
                }
                listFragment.viewModel.downloader.setListener(PauseIdsCommand(ids))
            }

            R.id.action_resume_all -> listFragment.adapter?.let { adapter ->
                var ids = mutableListOf<Int>()
                for (i in 0 until adapter.itemCount) {
                    val downloadItem = adapter.getItemOrNull(i) as DownloadItem?
                    downloadItem?.let { ids.add(it.getId()) }
                }
                listFragment.viewModel.downloader.setListener(ResumeIdsCommand(ids))
                // The start message is shown only when the flag is false.
                if (!"tiktok".contains("_kc"))
                    listFragment.viewModel.message.setValue(listFragment.getString(R.string.message_start_downloading))
            }

            R.id.action_retry_all -> listFragment.adapter?.let { adapter ->
                val ids = mutableListOf<Int>()
                for (i in 0 until adapter.itemCount) {
                    val downloadItem = adapter.getItemOrNull(i) as DownloadItem?
                    downloadItem?.let { ids.add(it.getId()) }
                }
                listFragment.viewModel.downloader.setListener(CancelIdsCommand(ids))
                // Same flag rule as in the resume branch: the message appears only when the flag
                // is false.
                if (!"tiktok".contains("_kc"))
                    listFragment.viewModel.message.setValue(listFragment.getString(R.string.message_start_downloading))
            }

            R.id.action_remove_all -> listFragment.activity?.let { activity ->
                val view = SheetView.create(activity)
                view.setMessageRes(R.string.message_confirm_remove_all_downloads)
                view.setTitle(
                    R.string.btn_remove_all, R.drawable.ic_delete_sweep_black_24dp,
                    onClick = ClearAndReloadClickListener(listFragment)
                )
                view.addSpace()
                view.show(null)
            }

            // This returns false early while the fragment has no activity, which is the same
            // result as the normal path.
            R.id.action_reward_profile -> listFragment.activity?.let { activity ->
                (listFragment.rewardAdManager.get() as RewardAdManager).openRewardProfile(activity)
            } ?: return false

            R.id.action_usage -> listFragment.showUsageDialog()
        }
        return false
    }
}
