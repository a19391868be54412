package app.promo

import imageloader.ImageLoader

object PromoConstants {
    @JvmField val imageLoader: ImageLoader = ImageLoader.create()
}
