/*
 * Declares Retrofit GET calls for Twitch video and clip lookups by id. Each returns a Flowable,
 * aliased as MediaSingle, that emits a TwitchVideoResponse. The primary and secondary methods
 * share the same paths, parameters and headers, so they differ only by name.
 */
package app.media2

import com.code.data.model.twitch.TwitchVideoResponse
import io.reactivex.rxjava3.core.Flowable as MediaSingle
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Retrofit interface to fetch Twitch video.
 */
interface TwitchVideoApi {

    /**
     * Despite its name, the clientSecret argument is sent as the "id" query parameter. The
     * Authorization and Client-ID headers are passed in by the caller.
     */
    @GET("helix/videos")
    fun fetchVideosPrimary(
        @Query("id") clientSecret: String,
        @Header("Authorization") authorization: String,
        @Header("Client-ID") clientId: String,
        @Header("User-Agent") userAgent: String
    ): MediaSingle<TwitchVideoResponse>

    /**
     * This uses the same parameters as fetchVideosPrimary but targets the clips path.
     */
    @GET("helix/clips")
    fun fetchClipsPrimary(
        @Query("id") clientSecret: String,
        @Header("Authorization") authorization: String,
        @Header("Client-ID") clientId: String,
        @Header("User-Agent") userAgent: String
    ): MediaSingle<TwitchVideoResponse>

    /**
     * This builds the same request as fetchVideosPrimary.
     */
    @GET("helix/videos")
    fun fetchVideosSecondary(
        @Query("id") clientSecret: String,
        @Header("Authorization") authorization: String,
        @Header("Client-ID") clientId: String,
        @Header("User-Agent") userAgent: String
    ): MediaSingle<TwitchVideoResponse>

    /**
     * This builds the same request as fetchClipsPrimary.
     */
    @GET("helix/clips")
    fun fetchClipsSecondary(
        @Query("id") clientSecret: String,
        @Header("Authorization") authorization: String,
        @Header("Client-ID") clientId: String,
        @Header("User-Agent") userAgent: String
    ): MediaSingle<TwitchVideoResponse>

}
