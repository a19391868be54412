package recycler

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MultiItemTypeAdapter
import app.listeners.dpToPx

/**
 * The app's list adapter: rows of [layoutId] (or of the [menuAdapter]'s layout for the item's
 * type), row and child clicks, and a load-more footer that asks [loadMoreListener] for the next
 * page when it comes into view.
 */
abstract class ItemAdapter<T, VH : ItemViewHolderBase>(private val layoutId: Int) : RecyclerView.Adapter<ItemViewHolderBase>() {

    fun interface LoadMoreListener {
        fun onLoadMore()
    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: ItemAdapter<*, *>, view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: ItemAdapter<*, *>, view: View, position: Int)
    }

    /** The footer: 1 loading, 2 a message (a failed page), 3 nothing more. */
    class LoadMoreView {
        var loadingState = LOADING
        var message: String? = null
    }

    @JvmField
    val items = ArrayList<T>()
    var menuAdapter: MultiItemTypeAdapter? = null
    var clickHandler: OnItemClickListener? = null
    var menuHandler: OnItemChildClickListener? = null
    /** When set, the clickable views of a row report here instead (the download rows' buttons). */
    var actionHandler: OnItemClickListener? = null
    var loadMoreListener: LoadMoreListener? = null
    @set:JvmName("setLoadMoreEnabledValue")
    var loadMoreEnabled = false
    var nextLoadEnabled = false
    var isLoadingMore = false
    var attachedRecyclerView: RecyclerView? = null
    val loadMoreView = LoadMoreView()

    abstract fun newViewHolder(view: View): VH

    abstract fun bindItem(holder: VH?, item: T)

    /** The item at [position]; null at the footer row or past the end. */
    fun getItem(position: Int): T? = items.getOrNull(position)

    /** The rows' items (the add-download dialog's name for [items]). */
    @JvmField
    val data: ArrayList<T> = items

    /** A row was removed: the whole list redraws once [size] rows are left. */
    open fun onDataSizeChanged(size: Int) {
        if (items.size == size) notifyDataSetChanged()
    }

    fun getItemAt(position: Int): T? = getItemOrNull(position)

    /** The list becomes [list]. */
    fun setItems(list: List<T>?) = reset(list)

    /** The footer shows [state]: [LOADING], [MESSAGE] or [END]. */
    fun refreshStatus(state: Int) {
        loadMoreView.loadingState = state
        if (getState() == 1) notifyItemChanged(getLoadMorePosition())
    }

    fun getItemOrNull(position: Int): T? = items.getOrNull(position)

    /** A page arrived: its items are added after the others. */
    fun addItems(list: List<T>?) {
        isLoadingMore = false
        if (list.isNullOrEmpty()) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    /** The list starts over with [list]. */
    fun reset(list: List<T>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    /** The footer waits for the next page again. */
    fun reload() {
        isLoadingMore = false
        loadMoreView.loadingState = LOADING
    }

    /** The page being loaded brought nothing. */
    fun addNothing() {
        isLoadingMore = false
    }

    fun showMessage(message: String?) {
        loadMoreView.message = message
        loadMoreView.loadingState = MESSAGE
        if (getState() == 1) notifyItemChanged(getLoadMorePosition())
    }

    fun showLoadMore() {
        if (getState() == 1) notifyItemChanged(getLoadMorePosition())
    }

    fun enableLoadMore() {
        setLoadMoreEnabled(true)
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
        if (!enabled) loadMoreView.loadingState = END
        notifyDataSetChanged()
    }

    /** 1 while the footer row is shown, else 0. */
    fun getState(): Int = if (loadMoreEnabled && nextLoadEnabled && loadMoreListener != null && items.isNotEmpty()) 1 else 0

    fun getLoadMorePosition(): Int = items.size

    override fun getItemCount(): Int = items.size + getState()

    override fun getItemViewType(position: Int): Int {
        if (position >= items.size) return FOOTER
        return menuAdapter?.getItemViewType(items[position] as Any) ?: 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolderBase {
        if (viewType == FOOTER) return ItemViewHolderBase(footerView(parent))
        val layout = menuAdapter?.getLayoutId(viewType) ?: layoutId
        val holder = newViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
        holder.itemView.setOnClickListener { view ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) clickHandler?.onItemClick(this, view, position)
        }
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemViewHolderBase, position: Int) {
        if (position >= items.size) {
            bindFooter(holder.itemView as LinearLayout)
            return
        }
        for (id in holder.clickableViewIds) {
            holder.itemView.findViewById<View>(id)?.setOnClickListener { view ->
                val at = holder.bindingAdapterPosition
                if (at != RecyclerView.NO_POSITION) actionHandler?.onItemClick(this, view, at) ?: menuHandler?.onItemChildClick(this, view, at)
            }
        }
        bindItem(holder as VH, items[position])
    }

    private fun footerView(parent: ViewGroup) = LinearLayout(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48.dpToPx())
        gravity = Gravity.CENTER
        addView(ProgressBar(context), LinearLayout.LayoutParams(24.dpToPx(), 24.dpToPx()))
        addView(TextView(context))
    }

    private fun bindFooter(footer: LinearLayout) {
        val state = loadMoreView.loadingState
        footer.getChildAt(0).visibility = if (state == LOADING) View.VISIBLE else View.GONE
        (footer.getChildAt(1) as TextView).text = if (state == MESSAGE) loadMoreView.message else null
        footer.setOnClickListener {
            if (loadMoreView.loadingState == MESSAGE) {
                loadMoreView.loadingState = LOADING
                notifyItemChanged(getLoadMorePosition())
            }
        }
        if (state == LOADING && !isLoadingMore) {
            isLoadingMore = true
            footer.post { loadMoreListener?.onLoadMore() }
        }
    }

    companion object {
        const val LOADING = 1
        const val MESSAGE = 2
        const val END = 3
        private const val FOOTER = -1000
    }
}
