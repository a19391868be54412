package codec

import app.media.InstagramMediaMapper
import com.code.data.model.instagram.InstagramGraphQl
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.functions.Function

/**
 * An Instagram post as a MediaFile; the items of a carousel become its children. [kind] is the id
 * under which the callers create it.
 */
class MapToMedia(private val mapper: InstagramMediaMapper, val kind: Int) : Function<InstagramGraphQl, MediaFile> {

    override fun apply(response: InstagramGraphQl): MediaFile {
        val info = response.shortCodeMedia
        return mapper.toMediaFile(info, null).apply {
            children = info.children?.edges?.map { mapper.toMediaFile(it.shortCodeMedia, info) }
        }
    }
}
