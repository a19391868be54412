/*
 * Gson model of a pin's video container, mapping each video_list key to a rendition, with a
 * deserializer that parses such a map through a supplied Gson instance.
 */
package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PinterestVideoContainer {
    val id: String = ""

    /**
     * Null when the JSON has no video_list key.
     */
    @SerializedName("video_list")
    val videoList: Map<String, PinterestVideo>? = null

    class PinterestVideoListDeserializer(private val gson: Gson) :
        JsonDeserializer<Map<String, PinterestVideo>> {

        /**
         * Type token for the rendition map.
         */
        val type: Type= object : TypeToken<Map<String, PinterestVideo>>() {}.type

        override fun deserialize(
            json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?
        ): Map<String, PinterestVideo> {
            // Parsing is delegated entirely to the supplied Gson instance.
            return gson.fromJson(json, type)
        }
    }
}
