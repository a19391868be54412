package com.code.domain.app.model

/**
 * A promotion from the config, shown once per id as a dialog with an image or banner pages.
 */
class Promotion {
    val id: String? = null
    val title: String? = null
    val message: String? = null
    val imageUrl: String? = null
    val positiveButtonText: String? = null
    val neutralButtonText: String? = null
    val negativeButtonText: String? = null
    val bannerImages: List<String>? = null
    val bannerLinks: List<String>? = null
    val link: String? = null
}
