package com.code.data.model.pinterest

/**
 * The story_pin_data object of a pin: its pages, each with blocks of images and videos, or a page
 * video or image.
 */
class PinterestStoryPinData {
    val pages: List<Page>? = null

    class Page {
        val blocks: List<Block>? = null
        val video: PinterestVideoContainer? = null
        val image: ImageHolder? = null
    }

    class Block {
        val image: ImageHolder? = null
        val video: PinterestVideoContainer? = null
    }

    class ImageHolder {
        val images: PinterestImageList? = null
    }
}
