/*
 * AppConfigSource with two paths. getAppConfig wraps a ConfigLoadTask over the data store in a
 * Flowable that keeps only the newest item under backpressure. observeAppConfig fetches from the
 * app service with the current epoch milliseconds, transforms each result and saves it before
 * passing it on.
 */
package app.social.service

import com.code.domain.app.model.AppConfig
import app.codec.AdLoadListener
import app.source.AppConfigSource
import app.media.extract.ConfigLoadTask
import app.media.extract.ScrapeDeps
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Flowable as MediaSingle

class AppConfigRepository(val appConfigDataStore: ScrapeDeps) : AppConfigSource {

    override fun getAppConfig(): MediaSingle<AppConfig> {
        return MediaSingle.create(AdLoadListener(ConfigLoadTask(this.appConfigDataStore), 9) as FlowableOnSubscribe<AppConfig>, BackpressureStrategy.LATEST)
    }

    override fun observeAppConfig(): MediaSingle<AppConfig> {
        val timestamp = System.currentTimeMillis()
        val config = this.appConfigDataStore.appService.fetchConfig(timestamp).map(AdLoadListener(this.appConfigDataStore, 5) as Function<AppConfig, AppConfig>)
        // doOnNext saves each config before downstream receives it, so subscribers only see
        // configs that have already been persisted.
        return config.doOnNext { appConfigDataStore.dataUtils.saveConfig(appConfigDataStore.context, it) }
    }

}
