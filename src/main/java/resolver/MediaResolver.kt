package resolver

import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable

/**
 * Finds the media behind a link of one site.
 */
interface MediaResolver {
    fun resolve(mediaUrl: String): Flowable<MediaFile>
}
