/*
 * Holder for the pin found under a page resource's "data" key, plus a Gson deserializer that
 * builds it by hand, so an absent or non-object "data" value yields a holder with a null pin
 * instead of failing.
 */
package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PinPageResourceData {
    var data: PinterestPin? = null

     class PinterestPinPageDeserializer(private val gson: Gson) :
        JsonDeserializer<PinPageResourceData> {

        /**
         * Type token for PinPageResourceData, usable when registering this deserializer.
         */
        val type: Type = object : TypeToken<PinPageResourceData>() {}.type

        override fun deserialize(
            json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?
        ): PinPageResourceData {
            val data = PinPageResourceData()

            // The input itself must be a JSON object, otherwise asJsonObject throws; a missing
            // "data" key returns the empty holder.
            val dataJsonElement =
                json.asJsonObject.get(
                    "data"
                )
                    ?: return data

            if (dataJsonElement is JsonObject) {
                data.data = gson.fromJson(
                    dataJsonElement, object : TypeToken<PinterestPin>() {}.type
                )
            }

            return data
        }
    }
}
