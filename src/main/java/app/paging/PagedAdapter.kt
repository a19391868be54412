/*
 * Connects a RecyclerView to a ListViewModel. The constructor observes every LiveData of the view
 * model, installs a load-more listener that calls fetch, routes pull-to-refresh to reload, and
 * attaches itself as the adapter. Each change ends in updateStates, which syncs the empty view,
 * refresh spinner, footer and load-more row. bindItem shows an ad only in rows whose position
 * matches the AdBinder's mediaWidth and mediaHeight, then binds the item.
 */
package app.paging

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.slot.AdBinder
import app.dialog.ContentHost
import app.dialog.MessageNotifier
import app.dialog.SwipeRefreshHost
import recycler.ItemAdapter

abstract class PagedAdapter<T, DataBinding : ViewDataBinding>(
    recyclerView: RecyclerView,
    layoutId: Int,
    viewModel: ListViewModel<List<T>>,
    lifecycleOwner: LifecycleOwner,
    val refreshLayout: SwipeRefreshHost?,
    val emptyListener: ContentHost?,
    val footerListener: MessageNotifier?
) : ItemAdapter<T, ItemViewHolder<DataBinding>>(layoutId) {

    var adBinder: AdBinder? = null

    var moreEnabled: Boolean = true

    init {
        viewModel.data.observe(lifecycleOwner) {
            addItems(it)
            updateStates()
        }
        viewModel.reset.observe(lifecycleOwner) {
            reset(it)
            reload()
        }
        viewModel.loading.observe(lifecycleOwner) {
            if (it) {
                // While loading, the last row is redrawn so it can show the loading state; when
                // loading ends, all states are synced instead.
                notifyItemChanged(itemCount - 1)
            } else {
                updateStates()
            }
        }
        viewModel.message.observe(lifecycleOwner) {
            // A message ends the current load: the message is shown, and load more is switched
            // back on if it was off.
            addNothing()
            showMessage(it)
            if (loadMoreEnabled.not()) {
                enableLoadMore()
            }
        }
        viewModel.loadMoreEnd.observe(lifecycleOwner) {
            // loadMoreEnd true means no further page, hence the negation; loadMoreCompleted true
            // means another page may follow.
            setHasMore(!it)
        }
        viewModel.loadMoreCompleted.observe(lifecycleOwner) {
            setHasMore(it)
        }

        // the next page is requested from the view model when the list reaches its end
        loadMoreListener = ItemAdapter.LoadMoreListener { viewModel.fetch() }
        nextLoadEnabled = true
        loadMoreEnabled = true
        isLoadingMore = false
        // A RecyclerView that was already attached is kept.
        if (attachedRecyclerView == null) {
            attachedRecyclerView = recyclerView
        }

        refreshLayout?.setRefreshListener { viewModel.reload() }

        recyclerView.apply {
            // A layout manager set by the caller is kept; otherwise a vertical LinearLayoutManager
            // is used.
            if (layoutManager == null) {
                layoutManager = LinearLayoutManager(context)
            }
            adapter = this@PagedAdapter
        }
    }

    fun updateStates() {
        emptyListener?.setContentVisible(itemCount == 0)
        refreshLayout?.setRefreshing2(false)
        footerListener?.show(false)
        showLoadMore()
    }

    /** A removed row: the empty view shows once none is left. */
    override fun onDataSizeChanged(size: Int) {
        super.onDataSizeChanged(size)
        updateStates()
    }

    fun setRefreshEnabled(enabled: Boolean) {
        refreshLayout?.setAllowRefresh(enabled)
    }

    override fun newViewHolder(view: View): ItemViewHolder<DataBinding> {
        return ItemViewHolder(view)
    }

    fun setHasMore(hasMore: Boolean) {
        // getState is read before and after the change, so the load-more row changes only on a
        // transition: state 1 turning into 0 removes it, and any other state turning into 1
        // inserts it with loadingState 1.
        val before = getState()
        this.loadMoreEnabled = hasMore
        val after = getState()
        if (before == 1) {
            if (after == 0) {
                notifyItemRemoved(getLoadMorePosition())
            }
        } else if (after == 1) {
            loadMoreView.loadingState = 1
            notifyItemInserted(getLoadMorePosition())
        }
        moreEnabled = hasMore
    }

    override fun bindItem(holder: ItemViewHolder<DataBinding>?, item: T) {
        val b = adBinder
        if (b != null) {
            // The adapter position decides whether this row gets the ad; a null holder gives -1.
            val position = holder?.adapterPosition ?: -1
            val adView = holder?.adContainer
            if (adView != null && b.loaded && b.slot.canShowAd()) {
                // When the ad view's media presence differs from the ad's hasVideo, rebind runs
                // first.
                if (adView.hasMedia() != b.hasVideo) {
                    b.rebind()
                }
                adView.setMediaVisible(b.hasVideo)
                // An ad is tried at position mediaWidth, and after that only where mediaHeight is
                // positive, position is at least mediaWidth + mediaHeight, and position is a
                // multiple of mediaHeight. Example: mediaWidth 3 and mediaHeight 5 give positions
                // 3, 10, 15, 20 and so on.
                if (position != b.mediaWidth && (
                            b.mediaHeight <= 0 ||
                                    position < (b.mediaWidth + b.mediaHeight) ||
                                    (position % b.mediaHeight) != 0)) {
                    adView.setClickable(false)
                } else if (b.cache?.tryShow(adView) != true) {
                    adView.setClickable(false)
                }
            } else {
                adView?.setClickable(false)
            }
        } else {
            holder?.adContainer?.setClickable(false)
        }
        // The item is set as binding variable 1, and executePendingBindings applies it at once
        // rather than on the next frame.
        holder?.binding?.setVariable(1, item)
        holder?.binding?.executePendingBindings()
    }

}
