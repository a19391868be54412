package gallery

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import photo.ZoomableImageView

/** A page of the media viewer: [bind] shows the item; the page shown is made active. */
abstract class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(position: Int, item: Any?)

    open fun setActive(active: Boolean) {}

    open fun onAttached() {}
}

/** Makes a viewer page around the viewer's image view. */
fun interface ViewHolderFactory {
    fun onCreateViewHolder(imageView: ZoomableImageView): GalleryViewHolder
}
