package com.code.data.model.twitch

/**
 * The answer of the videos and clips calls.
 */
class TwitchVideoResponse {
    val data: List<TwitchVideo>? = null
}
