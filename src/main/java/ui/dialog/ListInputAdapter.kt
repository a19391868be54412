/*
 * Binds ListInputItem rows to the list_item_input_list_item layout through the paged adapter, and
 * passes the model, lifecycle owner and empty-state host straight to the base class.
 */
package ui.dialog

import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import androidx.databinding.ViewDataBinding
import app.dialog.ContentHost
import app.paging.ItemViewHolder
import app.paging.PagedAdapter

import com.code.app.view.main.listinput.ListInputViewModel
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class ListInputAdapter(
	recyclerView: RecyclerView,
	model: ListInputViewModel,
	lifecycleOwner: LifecycleOwner,
	emptyView: ContentHost
) :PagedAdapter<ListInputItem, ViewDataBinding>(
	recyclerView,
	R.layout.list_item_input_list_item,
	model,
	lifecycleOwner,
	null,
	emptyView,
	null)
{
	override fun newViewHolder(view: View): ItemViewHolder<ViewDataBinding> {
		// Starts from the base holder so that its default setup stays in place, then registers
		// ibAction as an extra clickable view.
		return super.newViewHolder(view).apply {
			// The action button of each row reports clicks too
			this.addClickableViewId(R.id.ibAction)
		}
	}
}
