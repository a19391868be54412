/*
 * Builds MediaFile objects from Pinterest pin data. pinToFile turns a pin into a parent MediaFile
 * whose children are its available renditions, video through containerToFile and videoToFile or
 * images through imageListToFile and imageToFile, and the parent copies the first child's id, URLs
 * and size. pinToMedia instead picks a single rendition and returns a flat MediaFile. addUnique
 * merges results into a list, skipping entries whose id or child playback URLs are already
 * present. Child order matters, because the first child becomes the parent's default rendition.
 */
package app.media

import android.content.SharedPreferences
import android.webkit.URLUtil

import com.code.data.model.pinterest.PinterestImage
import com.code.data.model.pinterest.PinterestImageList
import com.code.data.model.pinterest.PinterestPin
import com.code.data.model.pinterest.PinterestVideo
import com.code.data.model.pinterest.PinterestVideoContainer
import com.code.app.downloader.model.Dimensions
import com.code.domain.app.model.MediaFile

import java.util.regex.Pattern

import base.BaseMapper


/**
 * The preferences are read only for the image-size choice in imageListToFile.
 */
class PinterestMediaMapper(
    val prefs: SharedPreferences
) : BaseMapper() {

    // Adds the item unless its id is already listed or its children duplicate existing ones by playback URL.
    fun MutableList<MediaFile>.addUnique(item: MediaFile) {
        val list = this
        // An empty list accepts the first item without any check.
        if (list.isEmpty()) {
            list.add(item)
        } else {
            if (list.any { it.id == item.id }) return

            if (!item.children.isNullOrEmpty()) {
                // Each new child whose playbackUrl equals that of any child of any existing entry
                // is collected here.
                val removableChildren: ArrayList<MediaFile> = arrayListOf()

                list.forEach { mf ->
                    mf.children?.forEach { mc ->
                        item.children?.forEach {
                            if (it.playbackUrl == mc.playbackUrl) {
                                removableChildren.add(it)
                            }
                        }
                    }
                }

                if (removableChildren.isNotEmpty()) {
                    val children = item.children?.toMutableList()
                        ?.apply { removeAll(removableChildren) }
                    // The children property is replaced on the item itself, so the caller's
                    // MediaFile changes even if it is not added afterwards.
                    item.children = children
                }

                // A parent whose children were all duplicates is dropped; for example, an item
                // with two children that are both already present ends with none and is not added.
                if (!item.children.isNullOrEmpty()) {
                    list.add(item)
                }
            } else {
                // A childless item is compared only against existing children, not against the
                // playbackUrl of existing top-level entries.
                var exists = false
                for (mf in list) {
                    for (mc in (mf.children ?: emptyList())) {
                        if (item.playbackUrl == mc.playbackUrl) {
                            exists = true
                            // The break leaves only the inner loop, and the outer loop keeps
                            // scanning, which cannot change the result once exists is true.
                            break
                        }
                    }
                }

                if (!exists) list.add(item)
            }
        }
    }

    fun imageListToFile(list: PinterestImageList?, isVideo: Boolean): MediaFile {
        val children = arrayListOf<MediaFile>()

        // The original-size URL drives the GIF check; a null list or missing originals give an
        // empty string, which counts as not a GIF.
        val checkImageUrl = list?.let { it.imageOriginal?.url ?: it.imageOrig?.url } ?: ""
        val isGif = checkImageUrl.contains(".gif")
        // Images, GIFs, or a true prefer_image_size_max preference (default false) put the
        // original sizes first; otherwise a video's list puts 750x first, so that smaller
        // rendition becomes the default.
        if (!isVideo || prefs.getBoolean("prefer_image_size_max", false) || isGif) {
            list?.imageOriginal?.let { children.add(imageToFile(it)) }
            list?.imageOrig?.let { children.add(imageToFile(it)) }
            list?.imagePng?.let { children.add(imageToFile(it)) }
            list?.image750x?.let { children.add(imageToFile(it)) }
        } else {
            list?.image750x?.let { children.add(imageToFile(it)) }
            list?.imageOriginal?.let { children.add(imageToFile(it)) }
            list?.imageOrig?.let { children.add(imageToFile(it)) }
            list?.imagePng?.let { children.add(imageToFile(it)) }
        }

        // The fixed smaller sizes follow in descending order on both branches.
        list?.image736x?.let { children.add(imageToFile(it)) }
        list?.image600x?.let { children.add(imageToFile(it)) }
        list?.image564x?.let { children.add(imageToFile(it)) }
        list?.image474x?.let { children.add(imageToFile(it)) }
        list?.image236x?.let { children.add(imageToFile(it)) }
        list?.image170x?.let { children.add(imageToFile(it)) }
        list?.image136x?.let { children.add(imageToFile(it)) }
        list?.image60x?.let { children.add(imageToFile(it)) }

        // The parent mirrors the first child; with no images it gets an empty id and URLs and 0x0
        // dimensions.
        val bestImage = children.firstOrNull()
        val mediaId = bestImage?.id ?: ""
        val thumbUrl = bestImage?.thumbUrl ?: ""
        val mediaUrl = bestImage?.mediaUrl ?: ""
        val dimension = bestImage?.dimensions ?: Dimensions(0, 0)

        return MediaFile(
            mediaId, "", thumbUrl, mediaUrl, dimension, false, hasMultiple = true,
            children = children, mimeType = "image/*"
        )
    }

    fun imageToFile(image: PinterestImage): MediaFile {
        // The image URL serves as both id and thumbnail while mediaUrl stays empty, so image
        // children are reached through thumbUrl.
        return MediaFile(image.url, "", image.url, "", Dimensions(image.width, image.height), false, isOnlyImage = true, mimeType = "image/*")
    }

    fun PinterestPin.pinToFile(): MediaFile {
        val pin = this
        // A pin counts as video if it has a video container or its isVideo flag is true; a flagged
        // pin without a container gets an empty container and so a childless video file.
        val file: MediaFile = if (pin.videos != null || pin.isVideo == true) {
            containerToFile(container = pin.videos ?: PinterestVideoContainer())
                .apply { title = pin.title.replace(".", " "); link = pin.link }
        } else {
            imageListToFile(list = pin.images, isVideo = false)
                .apply { link = pin.link; title = pin.title.replace(".", " ") }
        }
        // A blank title is replaced by the file name guessed from mediaUrl, or from thumbUrl when
        // mediaUrl is null or empty, without its extension; a URL ending in clip.mp4 gives clip,
        // and a name with no dot gives an empty title.
        if (file.title.trim().isEmpty()) {
            val url = if (!file.mediaUrl.isNullOrEmpty()) requireNotNull(file.mediaUrl) else file.thumbUrl
            val name = URLUtil.guessFileName(url, null, null)
            file.title = name.substringBeforeLast(".", "").trim()
        }
        return file
    }

    fun PinterestPin.pinToMedia(): MediaFile {
        val pin = this
        val file: MediaFile = if (pin.videos != null || pin.isVideo == true) {
            val videos = pin.videos
            // Unlike containerToFile, 720P comes first here and 1080P is tried only after 144P;
            // the HLS entries come last and are marked as live streams, and with no match an empty
            // PinterestVideo is used.
            val video = videos?.videoList?.get("V_720P")
                ?: videos?.videoList?.get("V_480P")
                ?: videos?.videoList?.get("V_360P")
                ?: videos?.videoList?.get("V_240P")
                ?: videos?.videoList?.get("V_144P")
                ?: videos?.videoList?.get("V_1080P")
                ?: videos?.videoList?.get("V_EXP3")
                ?: videos?.videoList?.get("V_EXP4")
                ?: videos?.videoList?.get("V_EXP5")
                ?: videos?.videoList?.get("V_EXP6")
                ?: videos?.videoList?.get("V_EXP7")
                ?: videos?.videoList?.get("V_HLSV3_MOBILE")?.apply { enableLiveStream() }
                ?: videos?.videoList?.get("V_HLSV3_WEB")?.apply { enableLiveStream() }
                ?: videos?.videoList?.get("V_HLSV4")?.apply { enableLiveStream() }
                ?: PinterestVideo()
            // The image provides the thumbnail when the video has none and the dimensions when the
            // video has no URL.
            val image = selectImage(pin.images)
            // isYoutube holds only when the chosen video has no URL and the pin link matches the
            // YouTube URL pattern.
            MediaFile(
                id = pin.id,
                title = pin.title.replace(".", " "),
                thumbUrl = video.thumbnail.ifEmpty { image.url },
                mediaUrl = video.url,
                dimensions = if (video.url.isNullOrEmpty()) Dimensions(image.width, image.height) else Dimensions(video.width, video.height),
                isVideo = true,
                isLiveStream = video.isLiveStream,
                link = pin.link,
                isYoutube = video.url.isNullOrEmpty() && pin.link?.let { Pattern.matches("^(?:https?://)?(?:m\\.|www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$", it) } ?: false
            )
        } else {
            val image = selectImage(pin.images)
            MediaFile(
                id = pin.id,
                title = pin.title.replace(".", " "),
                thumbUrl = image.url,
                mediaUrl = "",
                dimensions = Dimensions(image.width, image.height),
                isVideo = false,
                link = pin.link
            )
        }
        // This is the same blank-title fallback as in pinToFile; for an image pin mediaUrl is
        // empty, so the name comes from thumbUrl.
        if (file.title.trim().isEmpty()) {
            val url = if (!file.mediaUrl.isNullOrEmpty()) requireNotNull(file.mediaUrl) else file.thumbUrl
            val name = URLUtil.guessFileName(url, null, null)
            file.title = name.substringBeforeLast(".", "").trim()
        }
        return file
    }

    fun containerToFile(container: PinterestVideoContainer): MediaFile {
        val children = arrayListOf<MediaFile>()

        // Renditions are added from 1080P down to 144P, then the EXP entries, then the HLS
        // entries, and keys missing from videoList are skipped.
        container.videoList?.get("V_1080P")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_720P")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_480P")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_360P")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_240P")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_144P")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_EXP3")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_EXP4")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_EXP5")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_EXP6")?.let { children.add(videoToFile(it)) }
        container.videoList?.get("V_EXP7")?.let { children.add(videoToFile(it)) }
        // enableLiveStream changes the PinterestVideo held in the container's map before it is
        // converted, so the child's isLiveStream reflects it.
        container.videoList?.get("V_HLSV3_MOBILE")?.let { it.enableLiveStream(); children.add(videoToFile(it)) }
        container.videoList?.get("V_HLSV3_WEB")?.let { it.enableLiveStream(); children.add(videoToFile(it)) }
        container.videoList?.get("V_HLSV4")?.let { it.enableLiveStream(); children.add(videoToFile(it)) }

        val bestImage = children.firstOrNull()
        val mediaId = bestImage?.id ?: ""
        // The container's id becomes the title; pinToFile then overwrites it with the pin title.
        val title = container.id
        val thumbUrl = bestImage?.thumbUrl ?: ""
        val mediaUrl = bestImage?.mediaUrl ?: ""
        val dimension = bestImage?.dimensions ?: Dimensions(0, 0)

        val file = MediaFile(
            mediaId, title, thumbUrl, mediaUrl, dimension, isVideo = true, hasMultiple = true,
            children = children, mimeType = "video/*"
        )
        // When there is no playable rendition at all, the link decides whether the file is marked
        // as YouTube and as embedded.
        if (file.mediaUrl.isNullOrEmpty() && file.children.isNullOrEmpty()) {
            file.isYoutube = file.link?.let { Pattern.matches("^(?:https?://)?(?:m\\.|www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$", it) } ?: false
            if (!file.link.isNullOrEmpty()) file.isEmbedded = true
        }
        return file
    }

    fun videoToFile(video: PinterestVideo): MediaFile {
        // The video URL, or the thumbnail when the URL is null, becomes the child's id.
        val playbackUrl = video.url ?: video.thumbnail
        // isYoutube holds only when the video URL itself matches the YouTube URL pattern.
        val isYoutube = video.url?.let { Pattern.matches("^(?:https?://)?(?:m\\.|www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$", it) } ?: false

        return MediaFile(
            playbackUrl, "", video.thumbnail, video.url, Dimensions(video.width, video.height), isVideo = true, isLiveStream = video.isLiveStream,
            isYoutube = isYoutube, isOnlyImage = true, mimeType = "video/*"
        )
    }

    // Picks the first available image, from the original size down to the smallest.
    fun selectImage(list: PinterestImageList?): PinterestImage {
        // This is the same largest-first order as imageListToFile's preferred branch; with no list
        // or no sizes an empty PinterestImage is returned, and its url and size go into the
        // caller's MediaFile.
        return list?.imageOriginal ?: list?.imageOrig ?: list?.imagePng ?: list?.image750x
            ?: list?.image736x ?: list?.image600x ?: list?.image564x ?: list?.image474x
            ?: list?.image236x ?: list?.image170x ?: list?.image136x ?: list?.image60x
            ?: PinterestImage()
    }

}
