/*
 * Shows a promotion banner as an image loaded with Glide, when the inflated view is an ImageView.
 * bind picks crop or fit scaling and optional rounded corners from the item, cross-fades the image
 * in and attaches a click listener carrying the holder, position and item. setPrimary raises the
 * primary page with elevation, and recycle drops the view reference so later calls return early.
 */
package banner

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import app.media.MediaAdapter
import app.promo.PromoItem
import logging.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

internal class ImageBannerViewHolder(view: View) : BannerViewHolder<PromoItem>(view) {

    /**
     * Null when the layout root is not an ImageView, in which case bind and setPrimary do nothing.
     */
    private var imageView = view as? ImageView

    private var primary: Boolean = false

    override fun bind(item: PromoItem, position: Int) {
        try {
            val imageView = this.imageView ?: return

            var request = Glide.with(imageView).load(item.url)

            // With a radius, scaling and rounding are chained into one transformation; type 1 with
            // radius 16 becomes CenterCrop then RoundedCorners(16), any other type uses FitCenter.
            // Without a radius only the scaling option is applied.
            request = if (item.radius != null) {
                val transforms = arrayOf<Transformation<Bitmap>>(
                    if (item.type == 1)
                        CenterCrop()
                    else
                        FitCenter(),
                    RoundedCorners(item.radius ?: 0)
                )
                request.transform(MultiTransformation(*transforms))
            } else if (item.type == 1) {
                request.apply(RequestOptions().centerCrop())
            } else {
                request.apply(RequestOptions().fitCenter())
            }

            request
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)

            imageView.setOnClickListener(
                ImageBannerClickListener(this, position, item, imageView)
            )
        } catch (th: Throwable) {
            // Any failure while building the request or listener is logged rather than thrown out
            // of the adapter's instantiateItem.
            Logger.d(th)
        }
    }

    override fun setPrimary(primary: Boolean) {
        // Skipping an unchanged flag avoids resetting elevation on each pass of the adapter's loop
        // over all holders.
        if (this.primary == primary) return
        this.primary = primary

        val imageView = this.imageView ?: return

        val elevation = if (primary) {
            10f
        } else {
            0f
        }
        ViewCompat.setElevation(imageView, elevation)
    }

    override fun recycle() {
        imageView = null
    }

    internal class ImageViewHolderFactory : MediaAdapter<PromoItem> {

        override fun createHolder(inflater: LayoutInflater, container: ViewGroup): BannerViewHolder<PromoItem> {
            return ImageBannerViewHolder(
                inflater.inflate(R.layout.list_item_promotion_banner_image, container, false)
            )
        }
    }
}
