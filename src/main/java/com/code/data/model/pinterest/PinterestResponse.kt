/*
 * Gson model of a response that may carry resources, a pin map keyed by string, or a list of
 * resource responses, with a deserializer for the pin map.
 */
package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

 class PinterestResponse {

    val resources: PinterestResponseResources? = null

    val pins: Map<String, PinterestPin>? = null

    val resourceResponses: List<PinterestMultiResourcesResponses>? = null

     class PinterestResponsePinListDeserializer(private val gson: Gson) :
        JsonDeserializer<Map<String, PinterestPin>> {

        /**
         * Type token for the pin map, built once per deserializer and reused on every call.
         */
        val type: Type = object : TypeToken<Map<String, PinterestPin>>() {}.type

        override fun deserialize(
            json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?
        ): Map<String, PinterestPin> {
            // Delegates the whole element to the supplied Gson instance, parsing it as that map
            // type.
            return gson.fromJson(json, type)
        }
    }
}
