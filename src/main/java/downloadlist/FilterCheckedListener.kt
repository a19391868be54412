package downloadlist

import android.widget.RadioButton
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.download.DownloadListFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/**
 * The filter sheet's choice (the option's id is its title): a status of the "group_filter_status"
 * group or a file type (-1 all, 0 gif, 1 image, 2 video, 3 audio, 4 file) of the other group; the
 * list reloads with it.
 */
class FilterCheckedListener(private val fragment: DownloadListFragment) : (RadioButton, String) -> Unit {
    override fun invoke(option: RadioButton, group: String) {
        val viewModel = fragment.viewModel
        if (group == "group_filter_status") {
            viewModel.filterByStatus = when (option.id) {
                R.string.title_downloading_only -> DownloadStatus.DOWNLOADING
                R.string.title_completed_only -> DownloadStatus.COMPLETED
                R.string.title_paused_only -> DownloadStatus.PAUSED
                R.string.title_queueing_only -> DownloadStatus.QUEUED
                R.string.title_fail_only -> DownloadStatus.ERROR
                else -> DownloadStatus.UNKNOWN
            }
        } else {
            viewModel.filterByFileType = when (option.id) {
                R.string.title_file_type_gif -> 0
                R.string.title_file_type_image -> 1
                R.string.title_file_type_video -> 2
                R.string.title_file_type_audio -> 3
                R.string.title_file_type_file -> 4
                else -> -1
            }
        }
        fragment.refreshList()
    }
}
