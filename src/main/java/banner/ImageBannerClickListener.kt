package banner

import android.view.View
import app.promo.PromoItem

/**
 * A click on a page tells the holder's item listener which item at which position was clicked.
 */
internal class ImageBannerClickListener(
    private val holder: BannerViewHolder<PromoItem>,
    private val position: Int,
    private val item: PromoItem,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.listener?.onItemClick(position, item, view)
    }
}
