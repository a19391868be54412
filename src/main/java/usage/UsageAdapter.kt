/*
 * Binds the usage guide's pages to list_item_image_text through the shared paged adapter. The
 * adapter is built over the view model and the lifecycle owner, and submit sets a new list as the
 * view model's reset value.
 */
package usage

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ImageTextBinding
import app.model.ImageTextData
import app.paging.PagedAdapter
import com.code.app.view.download.usage.UsageListViewModel
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/** The usage guide's pages, bound to list_item_image_text. */
class UsageAdapter(recyclerView: RecyclerView, private val viewModel: UsageListViewModel, owner: LifecycleOwner) :
    PagedAdapter<ImageTextData, ImageTextBinding>(recyclerView, R.layout.list_item_image_text, viewModel, owner, null, null, null) {

    /** Shows [list] as the pages. */
    fun submit(list: List<ImageTextData>) {
        // The list goes to the view model, not straight to the adapter.
        viewModel.reset.value = list
    }
}
