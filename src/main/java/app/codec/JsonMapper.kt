/*
 * Maps a Helix video response to its list of videos, giving an empty list when the response has no
 * data.
 */
package app.codec

import com.code.data.model.twitch.TwitchVideo
import com.code.data.model.twitch.TwitchVideoResponse
import io.reactivex.rxjava3.functions.Function

/**
 * The videos of a Helix answer.
 */
object JsonMapper : Function<TwitchVideoResponse, List<TwitchVideo>> {
    override fun apply(response: TwitchVideoResponse): List<TwitchVideo> = response.data ?: emptyList()
}
