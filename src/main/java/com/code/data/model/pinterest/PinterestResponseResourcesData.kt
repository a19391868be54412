/*
 * Gson model mapping each key under "PinPageResource" to its page resource data, with a
 * deserializer that reads such a map through a supplied Gson instance.
 */
package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PinterestResponseResourcesData {
    /**
     * Starts as an empty HashMap, so a missing key gives an empty map rather than null.
     */
    @SerializedName("PinPageResource")
    val pinPageResource: MutableMap<String, PinPageResourceData> = HashMap()
    /**
     * Returns the very same map object as pinPageResource, not a copy.
     */
    val spinPinPageResource get() = pinPageResource

     class PinterestResponseResourcesDataDeserializer(private val gson: Gson) :
        JsonDeserializer<Map<String, PinPageResourceData>> {

        val type: Type = object : TypeToken<Map<String, PinPageResourceData>>() {}.type

        override fun deserialize(
            json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?
        ): Map<String, PinPageResourceData> {
            return gson.fromJson(json, type)
        }
    }
}
