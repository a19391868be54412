/*
 * Declares Retrofit calls to the Twitch token endpoint. Each call returns an RxJava Flowable,
 * aliased here as MediaSingle, that emits the parsed TwitchToken.
 */
package app.media2

import com.code.data.model.twitch.TwitchToken
import io.reactivex.rxjava3.core.Flowable as MediaSingle
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit interface to fetch authentication token from Twitch.
 */
interface TwitchAuthApi {

    /**
     * The client id, secret and grant type are sent as URL query parameters, not in a request
     * body.
     */
    @POST("oauth2/token")
    fun requestAppToken(
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String,
        @Query("grant_type") grantType: String,
        @Header("User-Agent") userAgent: String
    ): MediaSingle<TwitchToken>

    /**
     * This has the same endpoint, parameters and result type as requestAppToken. Only the method
     * name differs.
     */
    @POST("oauth2/token")
    fun requestAppTokenRetry(
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String,
        @Query("grant_type") grantType: String,
        @Header("User-Agent") userAgent: String
    ): MediaSingle<TwitchToken>

}
