package app.codec

import com.code.data.model.twitch.TwitchVideo
import io.reactivex.rxjava3.functions.Function
import logging.Logger

/**
 * A failed Helix call gives no video data; the page scrape still runs.
 */
object BlobMapper : Function<Throwable, List<TwitchVideo>> {
    override fun apply(error: Throwable): List<TwitchVideo> {
        Logger.error(error)
        return emptyList()
    }
}
