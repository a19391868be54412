package app.media

import base.BaseMapper
import com.code.app.downloader.model.Dimensions
import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.MediaFile

/**
 * Turns what a page's parser found (a WebViewResult and its children) into the app's MediaFile.
 */
class WebViewResultMapper : BaseMapper() {

    fun map(result: WebViewResult): MediaFile = MediaFile(
        id = result.id.ifEmpty { result.url.hashCode().toString() },
        title = result.title ?: "",
        // Like MediaFile.fromUrl, a video without a thumb gets none, anything else shows itself.
        thumbUrl = result.thumb ?: if (result.isVideo) "" else result.url,
        mediaUrl = result.url,
        dimensions = Dimensions(result.width, result.height),
        isVideo = result.isVideo,
        isAudio = result.isAudio,
        isLiveStream = result.isLiveStream,
        description = result.description,
        parentTitle = result.parentTitle,
        resolution = result.resolution,
        isYoutube = result.isYoutube,
        isMasterFile = result.isMasterPlaylist,
        isEmbedded = result.isEmbedded,
        bandwidth = result.bandwidth,
        children = result.children?.map { map(it) },
        isResolutionVariants = result.isResolutionVariants,
        duration = result.duration,
        regionDownloadable = result.regionDownloadable,
        error = result.error
    )
}
