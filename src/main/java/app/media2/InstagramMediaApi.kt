package app.media2

import com.code.data.model.instagram.InstagramGraphQl
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * A post, reel or video by its short code, as JSON ("__a=1").
 */
interface InstagramMediaApi {
    @GET("p/{shortCode}/")
    fun fetchMedia(
        @Path("shortCode") shortCode: String,
        @Query("__a") json: Int,
        @Header("User-Agent") userAgent: String
    ): Flowable<InstagramGraphQl>
}
