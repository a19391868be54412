/*
 * Supplies banner pages to a ViewPager, creating each page's holder through the factory chosen for
 * its item. Live holders sit in a sparse array keyed by position from instantiateItem until
 * destroyItem, so setPrimaryItem can flag exactly the current page, and pages created later pick
 * up the flag in instantiateItem. The primary position is kept across saveState and restoreState
 * in a Bundle.
 */
package banner

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.media.ItemClickListener
import app.media.MediaAdapterProvider

internal class BannerPagerAdapter<T>(
    context: Context,
    private val factory: MediaAdapterProvider<T>
) : PagerAdapter() {

    var listener: ItemClickListener? = null

    private val inflater = LayoutInflater.from(context)
    var pageWidth: Float = 1f
    private val holders = SparseArray<BannerViewHolder<T>>()
    var items = ArrayList<T>()

    /**
     * Position last passed to setPrimaryItem; -1 means none yet, so the first call with any real
     * position notifies the holders.
     */
    private var primaryPosition = -1

    /**
     * The holder returned from instantiateItem is the page key, so a view matches only that
     * holder's itemView; a recycled holder whose itemView is null matches nothing.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean = view === (any as? BannerViewHolder<*>)?.itemView

    override fun getItemPosition(any: Any): Int {
        // Pages are always recreated when the data set changes
        return POSITION_NONE
    }

    override fun saveState(): Parcelable {
        val bundle = Bundle()
        bundle.putInt("primary_position", primaryPosition)
        return bundle
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        super.restoreState(state, loader)

        if (state != null && state is Bundle) {
            state.classLoader = loader
            primaryPosition = state.getInt("primary_position", -1)
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        if (position != primaryPosition) {
            primaryPosition = position

            var i = 0
            val size = holders.size()
            while (i < size) {
                val key = holders.keyAt(i)
                // Every live holder gets the flag, so the old page is switched off and the new one
                // on in one pass; moving from 2 to 3 sends false to 2 and true to 3.
                holders.valueAt(i).setPrimary(key == position)

                i++
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val holderFactory = factory.adapterFor(item)

        val holder = holderFactory.createHolder(inflater, container)
        holder.listener = listener
        holder.bind(item, position)
        container.addView(holder.itemView, 0)

        holders.put(position, holder)
        // Covers a page built after setPrimaryItem already chose its position, such as one
        // restored from saved state.
        if (position == primaryPosition) holder.setPrimary(true)
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        holders.remove(position)

        (any as? BannerViewHolder<*>)?.let {
            container.removeView(it.itemView)
            it.itemView = null

            it.listener = null
            it.recycle()
        }
    }

    override fun getCount(): Int = items.size

    override fun getPageWidth(position: Int): Float = pageWidth
}
