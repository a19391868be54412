/*
 * Receives the result of a Glide image load and pushes it into the media session for one queue
 * item. A loaded resource is cast to Bitmap and used directly. A failed load falls back to the
 * manager's default artwork resource, converted to a bitmap. Clearing does nothing.
 */
package app.player

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import kotlin.jvm.internal.Ref
import app.media.MediaData

/**
 * Width and height are read from the refs once, when the target is built, so later changes to the
 * refs do not resize it.
 */
class ArtworkTarget(widthRef: Ref.ObjectRef<Int>, heightRef: Ref.ObjectRef<Int>, private val service: PlayerManager, private val item: MediaData) : com.bumptech.glide.request.target.CustomTarget<Any>(widthRef.element, heightRef.element) {
    override fun onResourceReady(resource: Any, transition: com.bumptech.glide.request.transition.Transition<in Any>?) {
        // The load must produce a Bitmap; any other resource type throws ClassCastException here.
        val resourceBitmap = resource as Bitmap
        service.updateMediaSession(item, resourceBitmap)
    }

    override fun onLoadFailed(error: Drawable?) {
        service.updateMediaSession(item, service.resourceToBitmap(service.defaultArtworkRes))
    }

    override fun onLoadCleared(placeholder: Drawable?) { }
}
