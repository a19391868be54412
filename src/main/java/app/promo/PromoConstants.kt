/*
 * Holds one shared Glide cross-fade transition option for drawables.
 */
package app.promo

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

object PromoConstants {
    @JvmField val imageLoader: DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
}
