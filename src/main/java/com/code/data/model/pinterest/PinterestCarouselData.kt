/*
 * Gson model of a pin's carousel, holding each slot as a pin.
 */
package com.code.data.model.pinterest

import com.google.gson.annotations.SerializedName

class PinterestCarouselData {
    @SerializedName("carousel_slots")
    val carouselSlots: List<PinterestPin>? = null
}
