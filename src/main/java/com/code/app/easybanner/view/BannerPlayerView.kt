/*
 * Plays a video file in a banner with repeat-one mode set on its player. The view creates its
 * player on the first setVideo call, binds it to itself and gives it a one-item queue built from a
 * local path. The player lasts only while the view is attached: detaching releases it, and a later
 * setVideo builds a new one.
 */
package com.code.app.easybanner.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.MimeTypeMap
import app.player.PlayerConfig
import app.player.PlayerManager
import app.player.PlayerViewBinder
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import java.io.File
import app.media.MediaData

class BannerPlayerView(context: Context, attrs: AttributeSet?) : PlayerView(context, attrs) {

    private var player: PlayerManager? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.release()
        player = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (isInEditMode) return
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        controllerAutoShow = false
        controllerShowTimeoutMs = 3000
        useArtwork = true
    }

    fun setVideo(url: String) {
        if (player == null) {
            // The player is built only when none exists, so repeated setVideo calls reuse it and
            // only replace its queue.
            player = (PlayerConfig.factory.createPlayer(context.applicationContext) as PlayerManager).apply {
                setRepeatModeOne()
                addUiListener(PlayerViewBinder(this@BannerPlayerView))
                setVolumeFade(0f)
            }
        }
        val file = File(url)
        player?.run {
            val uri = Uri.fromFile(file)
            val mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension) ?: MimeTypes.VIDEO_MP4
            setQueue(
                mutableListOf(MediaData(0, "", uri, mimeType))
            )
        }
        player?.seekToValidWindow()
    }

    fun setScaleType(scaleType: Int) {
        // Any value other than 1 keeps the zoom mode that onFinishInflate sets.
        resizeMode =
            if (scaleType == 1) AspectRatioFrameLayout.RESIZE_MODE_FIT
            else AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }
}
