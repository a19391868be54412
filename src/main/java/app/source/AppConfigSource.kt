package app.source

import com.code.domain.app.model.AppConfig
import io.reactivex.rxjava3.core.Flowable

/**
 * Where the app config comes from: the saved copy, and the config server.
 */
interface AppConfigSource {
    fun getAppConfig(): Flowable<AppConfig>

    fun observeAppConfig(): Flowable<AppConfig>
}
