package mediaviewer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import gallery.GalleryViewHolder
import photo.ZoomableImageView
import viewerdata.ImageViewerConfig

/**
 * The media viewer's pager: a page per item, snapped one at a time. [currentPosition] is the page
 * shown; each change goes through [pageChangeListener], which hides [pageView] (the opening
 * thumbnail) while the opening page is shown and hands the page to [onPageChange], the config's
 * image-change listener.
 */
class HLSFetch<T>(context: Context) : RecyclerView(context) {
    var pageView: View? = null
    var currentPosition = 0
        internal set
    var selectedPosition = 0
    var onPageChange: ((Int) -> Unit)? = null
    private val pageChangeListener = PageChangeListener(this as HLSFetch<Any?>)
    private val holders = ArrayList<GalleryViewHolder>()

    fun setup(config: ImageViewerConfig<T>) {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
        pageView = config.thumb
        selectedPosition = config.startPosition
        currentPosition = config.startPosition
        @Suppress("UNCHECKED_CAST")
        onPageChange = config.imageChangeListener as ((Int) -> Unit)?
        adapter = object : Adapter<GalleryViewHolder>() {
            override fun getItemCount() = config.items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
                val holder = config.factory.onCreateViewHolder(ZoomableImageView(parent.context))
                holder.itemView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                holders.add(holder)
                return holder
            }

            override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
                holder.bind(position, config.items[position])
                holder.setActive(position == currentPosition)
            }

            override fun onViewAttachedToWindow(holder: GalleryViewHolder) = holder.onAttached()
        }
        scrollToPosition(config.startPosition)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != SCROLL_STATE_IDLE) return
                val position = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                if (position != NO_POSITION && position != currentPosition) select(position)
            }
        })
    }

    /** Shows the page at [position]: it becomes active, the others inactive. */
    fun select(position: Int) {
        currentPosition = position
        scrollToPosition(position)
        holders.forEach { it.setActive(it.bindingAdapterPosition == position) }
        pageChangeListener(position)
    }
}
