/*
 * Glide target that waits for an image of the given size, then posts the completed-download
 * notification through DownloadNotifier, using the bitmap as the picture when one loaded.
 */
package app.downloader.manager

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadUpdate

class NotificationIconTarget(
    width: Int,
    height: Int,
    private val notifier: DownloadNotifier,
    private val context: Context,
    private val config: DownloadConfig,
    private val update: DownloadUpdate,
    private val title: String,
    private val text: String
) : CustomTarget<Drawable>(width, height) {

    /**
     * A failed load still posts the notification, just without a picture.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        notifier.showCompletedNotification(context, config, update, title, text, null)
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // Non-bitmap drawables post without a picture.
        notifier.showCompletedNotification(
            context,
            config,
            update,
            title,
            text,
            (resource as? BitmapDrawable)?.bitmap
        )
    }

    /**
     * Nothing from the loaded drawable is stored here, so there is nothing to release.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
