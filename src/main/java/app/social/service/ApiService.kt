package app.social.service

import app.codec.AdLoadListener
import app.codec.TaskDispatcher
import com.code.domain.app.model.MediaFile
import extract.PinterestService
import app.media.extract.StateBuilder
import app.download.provider.AppConfigHolder
import reactive.MediaSingle
import resolver.MediaResolver

class ApiService(private val dataStore: PinterestService) : MediaResolver {
    override fun resolve(mediaUrl: String): MediaSingle<MediaFile> {
        // AppConfigHolder.config is read on every call, so config changes take effect on the next
        // resolve.
        return MediaSingle
            .create(AdLoadListener(StateBuilder(AppConfigHolder.config, dataStore), 9), 5)
            .flatMap(TaskDispatcher(dataStore, mediaUrl, 3))
    }
}
