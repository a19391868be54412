package app.source

import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable

/**
 * Finds the media behind a link.
 */
interface MediaFileSource {
    fun getMediaFile(mediaUrl: String): Flowable<MediaFile>
}
