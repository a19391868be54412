package app.source

import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable
import resolver.MediaResolver

/**
 * Finds the media behind a link; as a site's resolver it resolves a link by [getMediaFile].
 */
interface MediaFileSource : MediaResolver {
    fun getMediaFile(mediaUrl: String): Flowable<MediaFile>

    override fun resolve(mediaUrl: String): Flowable<MediaFile> = getMediaFile(mediaUrl)
}
