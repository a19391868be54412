/*
 * Parses a JSON string into a PinterestResponse with a Gson instance that has four custom
 * deserializers registered, each built from the owning service's gson. It is a zero-argument
 * function, so nothing is parsed until invoke is called, and each call parses the captured json
 * again.
 */
package app.media.extract

import com.code.data.model.pinterest.PinPageResourceData
import com.code.data.model.pinterest.PinterestResponse
import com.code.data.model.pinterest.PinterestResponseResourcesData
import com.code.data.model.pinterest.PinterestVideoContainer
import com.google.gson.GsonBuilder
import kotlin.jvm.internal.Lambda

/**
 * owner supplies the gson that each deserializer is built with; json is fixed at construction.
 */
class PinterestResponseParser(private val owner: PinterestService, private val json: String) :
    Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        // A fresh builder and Gson are made on every invoke, so registered adapters are never
        // shared between calls.
        val builder = GsonBuilder()
        val pinterestResponsePinListDeserializer =
            PinterestResponse.PinterestResponsePinListDeserializer(this.owner.gson)
        val pinterestResponseResourcesDataDeserializer =
            PinterestResponseResourcesData.PinterestResponseResourcesDataDeserializer(this.owner.gson)
        val pinterestVideoListDeserializer =
            PinterestVideoContainer.PinterestVideoListDeserializer(this.owner.gson)
        val pinterestPinPageDeserializer =
            PinPageResourceData.PinterestPinPageDeserializer(this.owner.gson)
        // Each deserializer is registered under its own type property, so Gson hands that nested
        // type to it wherever it appears in the response.
        builder.registerTypeAdapter(
            pinterestResponsePinListDeserializer.type,
            pinterestResponsePinListDeserializer
        )
        builder.registerTypeAdapter(
            pinterestResponseResourcesDataDeserializer.type,
            pinterestResponseResourcesDataDeserializer
        )
        builder.registerTypeAdapter(
            pinterestVideoListDeserializer.type,
            pinterestVideoListDeserializer
        )
        builder.registerTypeAdapter(
            pinterestPinPageDeserializer.type,
            pinterestPinPageDeserializer
        )
        // Any exception Gson throws while parsing leaves invoke uncaught.
        return builder.create().fromJson<PinterestResponse?>(json, PinterestResponse::class.java)
    }
}
