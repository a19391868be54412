/*
 * An image's address together with its width and height, which default to zero.
 */
package com.code.data.model.pinterest

class PinterestImage {
    val url: String = ""
    val width = 0
    val height = 0
}
