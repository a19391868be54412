/*
 * Resolves a media URL to a MediaFile stream through the PinterestService store. A Flowable built
 * from an AdLoadListener wrapping a StateBuilder over the current AppConfigHolder config emits
 * ContentSelector and AppConfig2 pairs, and a TaskDispatcher bound to the same URL flat-maps each
 * pair.
 */
package app.social.service

import app.codec.AdLoadListener
import app.codec.TaskDispatcher
import app.config.AppConfig2
import com.code.domain.app.model.ContentSelector
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import com.code.domain.app.model.MediaFile
import app.media.extract.PinterestService
import app.media.extract.StateBuilder
import app.download.provider.AppConfigHolder
import io.reactivex.rxjava3.core.Flowable as MediaSingle
import resolver.MediaResolver

class ApiService(private val dataStore: PinterestService) : MediaResolver {
    override fun resolve(mediaUrl: String): MediaSingle<MediaFile> {
        // With LATEST backpressure, only the newest pending pair is kept when downstream falls
        // behind.
        return MediaSingle
            .create(AdLoadListener(StateBuilder(AppConfigHolder.config, dataStore), 9) as FlowableOnSubscribe<Pair<ContentSelector, AppConfig2>>, BackpressureStrategy.LATEST)
            .flatMap(TaskDispatcher(dataStore, mediaUrl, 3))
    }
}
