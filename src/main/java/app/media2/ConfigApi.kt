package app.media2

import com.code.domain.app.model.AppConfig
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The config server, under <static_server_url>/apps/<AppName>/. The time parameter keeps caches
 * from answering.
 */
interface ConfigApi {
    @GET("configs.json")
    fun fetchConfig(@Query("t") timestamp: Long): Flowable<AppConfig>
}
