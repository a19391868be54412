/*
 * Gson model of a pin's image map, binding each size key of the JSON to its own field; sizes
 * absent from the response stay null, so callers must check each one.
 */
package com.code.data.model.pinterest

import com.google.gson.annotations.SerializedName

class PinterestImageList {
    @SerializedName("136x")
    val image136x: PinterestImage? = null

    @SerializedName("170x")
    val image170x: PinterestImage? = null

    @SerializedName("236x")
    val image236x: PinterestImage? = null

    @SerializedName("474x")
    val image474x: PinterestImage? = null

    @SerializedName("564x")
    val image564x: PinterestImage? = null

    /**
     * The "600x315" key is bound here, so the field name drops the height part.
     */
    @SerializedName("600x315")
    val image600x: PinterestImage? = null

    @SerializedName("736x")
    val image736x: PinterestImage? = null

    @SerializedName("750x")
    val image750x: PinterestImage? = null

    @SerializedName("60x")
    val image60x: PinterestImage? = null

    /**
     * Three separate original-image keys are read independently, and any of them may be missing.
     */
    @SerializedName("orig")
    val imageOrig: PinterestImage? = null

    @SerializedName("originals")
    val imageOriginal: PinterestImage? = null

    @SerializedName("origPng")
    val imagePng: PinterestImage? = null
}
