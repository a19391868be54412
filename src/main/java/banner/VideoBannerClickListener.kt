package banner

/** A click on a video page does what one on an image page does. */
internal typealias VideoBannerClickListener = ImageBannerClickListener
