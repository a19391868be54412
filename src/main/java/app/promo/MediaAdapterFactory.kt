/*
 * Picks the banner view holder factory for a promo item by its media type, from a map filled once
 * per instance. Video items get the video factory, and image items and any other type get the
 * image factory.
 */
package app.promo

import banner.ImageBannerViewHolder
import banner.VideoBannerViewHolder
import app.media.MediaAdapter
import app.media.MediaAdapterProvider

internal class MediaAdapterFactory : MediaAdapterProvider<PromoItem> {
    private val factories = HashMap<PromoItem.MediaType, MediaAdapter<PromoItem>>().apply {
        put(PromoItem.MediaType.VIDEO, VideoBannerViewHolder.VideoViewHolderFactory())
        put(PromoItem.MediaType.IMAGE, ImageBannerViewHolder.ImageViewHolderFactory())
    }

    override fun adapterFor(item: PromoItem): MediaAdapter<PromoItem> {
        item as PromoItem
        return factories[item.mediaType]
            ?: factories[PromoItem.MediaType.IMAGE]
            ?: throw IllegalArgumentException("Media type is not supported ${item.mediaType}")
    }
}
