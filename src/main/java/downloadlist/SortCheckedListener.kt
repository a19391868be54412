package downloadlist

import android.widget.RadioButton
import app.download.SortDirection
import app.download.SortField
import com.code.app.view.download.DownloadListFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/** The sort sheet's choice (the option's id is its title): the field of "sort_by" or the order of "sort_order"; the list reloads with it. */
class SortCheckedListener(private val fragment: DownloadListFragment) : (RadioButton, String) -> Unit {
    override fun invoke(option: RadioButton, group: String) {
        val viewModel = fragment.viewModel
        when (option.id) {
            R.string.title_sort_by_name -> viewModel.sortBy = SortField.NAME
            R.string.title_sort_by_added -> viewModel.sortBy = SortField.MODIFIED
            R.string.title_sort_file_size -> viewModel.sortBy = SortField.SIZE
            R.string.title_order_desc -> viewModel.orderBy = SortDirection.DESC
            R.string.title_order_asc -> viewModel.orderBy = SortDirection.ASC
        }
        fragment.refreshList()
    }
}
