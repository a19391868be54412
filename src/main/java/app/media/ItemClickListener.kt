package app.media

import android.view.View
import app.promo.PromoItem

/** A banner page was clicked. */
interface ItemClickListener {
    fun onItemClick(position: Int, item: PromoItem, view: View)
}
