package app.promo

import banner.ImageBannerViewHolder
import banner.VideoBannerViewHolder
import bannerapi.MediaAdapter
import bannerapi.MediaAdapterProvider
import bannermodel.PromoItem

class MediaAdapterFactory : MediaAdapterProvider {
    private val factories = HashMap<PromoItem.MediaType, MediaAdapter<PromoItem>>().apply {
        put(PromoItem.MediaType.VIDEO, VideoBannerViewHolder.VideoViewHolderFactory())
        put(PromoItem.MediaType.IMAGE, ImageBannerViewHolder.ImageViewHolderFactory())
    }

    override fun createMediaAdapter(item: Any): MediaAdapter<PromoItem> {
        // Throws ClassCastException for anything but a PromoItem.
        item as PromoItem
        // Unknown media types use the image adapter. The map always holds IMAGE, so the throw is
        // not reached.
        return factories[item.type]
            ?: factories[PromoItem.MediaType.IMAGE]
            ?: throw IllegalArgumentException("Media type is not supported ${item.type}")
    }
}
