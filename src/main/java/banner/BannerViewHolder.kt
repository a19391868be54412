/*
 * Base for one banner page that binds an item, tracks primary state and releases its view.
 */
package banner

import android.view.View
import app.media.ItemClickListener

internal abstract class BannerViewHolder<in T>(var itemView: View?) {

    var listener: ItemClickListener? = null

    abstract fun bind(item: T, position: Int)

    abstract fun setPrimary(primary: Boolean)

    abstract fun recycle()

}
