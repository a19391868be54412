/*
 * Binds BuyItem rows into a PagedAdapter over the given RecyclerView with the list_item_buy_item
 * layout, and the view model and lifecycle owner are handed to the base. The two setters forward
 * to the base's refresh and has-more switches.
 */
package rewardlist

import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.paging.ItemViewHolder
import app.paging.PagedAdapter
import com.code.app.view.main.reward.RewardProfileViewModel
import com.code.app.view.main.reward.model.BuyItem
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/** The reward profile's list of what gems buy: each row gives the days and their price in gems. */
class RewardListController(
    recyclerView: RecyclerView,
    viewModel: RewardProfileViewModel,
    lifecycleOwner: LifecycleOwner
) : PagedAdapter<BuyItem, ViewDataBinding>(recyclerView, R.layout.list_item_buy_item, viewModel, lifecycleOwner, null, null, null) {

    fun setRefreshable(refreshable: Boolean) = setRefreshEnabled(refreshable)

    fun setPaging(paging: Boolean) = setHasMore(paging)

    override fun bindItem(holder: ItemViewHolder<ViewDataBinding>?, item: BuyItem) {
        // A null holder leaves the row unbound.
        val row = holder?.itemView ?: return
        // The !! makes binding throw if the layout lacks tvTitle or tvMessage. Both texts are
        // built with the row's own context.
        row.findViewById<TextView>(R.id.tvTitle)!!.text = item.getDaysText(row.context)
        row.findViewById<TextView>(R.id.tvMessage)!!.text = item.getGemsText(row.context)
    }
}
