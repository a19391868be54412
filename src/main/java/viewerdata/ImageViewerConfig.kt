package viewerdata

import android.view.View
import android.widget.ImageView
import gallery.ViewHolderFactory

/**
 * What the media viewer shows: the [items], starting at [startPosition], each page made by
 * [factory] and its image loaded by [imageLoader]; [customView] lies over the pages,
 * [imageChangeListener] hears the page shown and [dismissListener] the close.
 */
class ImageViewerConfig<T>(val items: List<T>, val imageLoader: Any?, val factory: ViewHolderFactory) {
    var customView: View? = null
    var startPosition = 0
    var showCounter = false
    var imageChangeListener: Any? = null
    var dismissListener: (() -> Unit)? = null
    var thumb: ImageView? = null
}
