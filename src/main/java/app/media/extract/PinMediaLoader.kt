/*
 * Finds one pin in an already fetched PinterestResponse and turns it into a MediaFile. The pin id
 * comes from the service's extractPinId on the final URL. Lookup tries the pins map first, then
 * two fallback locations in the response. Carousel and story pins become a parent file with titled
 * children, and any other pin becomes a single file. A video left with no media URL and no
 * children is then flagged as embedded, and as YouTube when its link matches.
 */
package app.media.extract

import android.text.TextUtils
import android.webkit.URLUtil
import com.code.data.model.pinterest.PinterestResponse
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import java.util.regex.Pattern

internal class PinMediaLoader(
    private val service: PinterestService,
    private val finalUrl: String,
    private val contentSelector: ContentSelector,
    private val mediaUrl: String,
    private val response: PinterestResponse
) : () -> MediaFile {
    /**
     * Failures are reported to service.errorReport and then thrown, so callers get an exception
     * and never a partial MediaFile.
     */
    override operator fun invoke(): MediaFile {
        val pinId = service.extractPinId(finalUrl, contentSelector)
        // An empty id counts as missing, the same as null, because neither can key the pins map.
        if (pinId.isNullOrEmpty()) {
            val msg = "Could not get Pin id $mediaUrl -> $finalUrl"
            service.errorReport.report(Exception(msg))
            throw Exception(msg)
        }

        var pin = response.pins?.get(pinId)
        // Fall back to the first pin page resource, then to the last "PinResource" response
        if (pin == null) {
            pin = response.resources?.data?.spinPinPageResource?.values?.firstOrNull()?.data
        }
        if (pin == null) {
            pin =
                response.resourceResponses?.lastOrNull { it.name == "PinResource" }?.response?.data
        }

        // Reached only when the pins map and both fallbacks found nothing.
        if (pin == null) {
            val msg = "Pin not found $mediaUrl -> $finalUrl"
            service.errorReport.report(Exception(msg))
            throw Exception(msg)
        }

        // Runs inside service.mapper's scope so that its mapping members can be called directly on
        // the pin and its parts.
        val mapped: MediaFile = with(service.mapper) {
            val carousel = pin.carousel
            val storyData = pin.storyPinData
            // Branch order sets priority: a pin with both carousel and story data takes the
            // carousel path.
            when {
                carousel != null -> {
                    pin.pinToMedia().also { mediaFile ->
                        val mediaFiles = mutableListOf<MediaFile>().also { list ->
                            carousel.carouselSlots?.forEach { slot ->
                                val file = slot.pinToFile()
                                list.addUnique(file)
                            }
                        }
                        // Each child's title is its guessed file name without the extension, taken
                        // from mediaUrl, or from thumbUrl when mediaUrl is null or empty;
                        // ".../abc123.jpg" gives "abc123", while a name with no dot gives an empty
                        // title.
                        mediaFiles.onEach {
                            it.title =
                                URLUtil.guessFileName(it.mediaUrl?.takeIf { url -> url.isNotEmpty() }
                                    ?: it.thumbUrl, null, null)
                                    .substringBeforeLast(".", "")
                                    .trim()
                        }.also { mediaFile.children = mediaFiles }
                    }
                }

                storyData != null -> {
                    pin.pinToMedia().also { mediaFile ->
                        val mediaFiles = mutableListOf<MediaFile>().also { list ->
                            storyData.pages?.forEach { story ->
                                if (!story.blocks.isNullOrEmpty()) {
                                    story.blocks?.forEach { imageData ->
                                        imageData.image?.also { image ->
                                            list.addUnique(imageListToFile(image.images, true))
                                        }
                                        imageData.video?.also { video ->
                                            list.addUnique(containerToFile(video))
                                        }
                                    }
                                } else if (story.video != null && !(story.video?.videoList.isNullOrEmpty())) {
                                    story.video?.also { container ->
                                        list.addUnique(containerToFile(container))
                                    }
                                } else {
                                    story.image?.also { image ->
                                        list.addUnique(imageListToFile(image.images, true))
                                    }
                                }
                            }
                        }
                        mediaFiles.onEach {
                            it.title =
                                URLUtil.guessFileName(it.mediaUrl?.takeIf { url -> url.isNotEmpty() }
                                    ?: it.thumbUrl, null, null)
                                    .substringBeforeLast(".", "")
                                    .trim()
                        }.also { mediaFile.children = mediaFiles }
                    }
                }

                else -> pin.pinToFile()

            }
        }

        // A video without a direct media url may be an embedded link
        if (mapped.isVideo && (mapped.mediaUrl.isNullOrEmpty() && mapped.children.isNullOrEmpty())) {
            val vId = mapped.link
            mapped.isYoutube = (!TextUtils.isEmpty(vId)
                    && Pattern.compile("^(?:https?://)?(?:m\\.|www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$")
                .matcher(vId)
                .matches())
            // Set for any non-empty link, including links that are not YouTube.
            if (!vId.isNullOrEmpty()) mapped.isEmbedded = true
        }

        return mapped
    }
}
