package app.download.provider

import android.content.Context
import com.code.domain.app.model.AppConfig

/**
 * Keeps the app config that the app reads ([config]): the saved one, then the config server's,
 * as [update] gets them through the config use case.
 */
class AppConfigHolder(val context: Context, private val useCase: app.config.AppConfig) {

    /**
     * Reads the saved config, then, unless [savedOnly], asks the config server; each config found
     * becomes the current one. [callback] hears the last answer.
     */
    fun update(savedOnly: Boolean, callback: ((AppConfig?, Throwable?) -> Unit)?) {
        useCase.getAppConfig { saved, error ->
            saved?.let { CONFIG = it }
            if (savedOnly) {
                callback?.invoke(saved, error)
            } else {
                useCase.observeAppConfig { remote, remoteError ->
                    remote?.let { CONFIG = it }
                    callback?.invoke(remote, remoteError)
                }
            }
        }
    }

    companion object AppConfigEditor {
        /** The current config; a default one until a config is read. */
        @JvmField
        var CONFIG: AppConfig = AppConfig()

        @JvmField
        val EDITOR: AppConfigEditor = this

        var config: AppConfig
            get() = CONFIG
            set(value) {
                CONFIG = value
            }
        val appConfig get() = CONFIG
        val currentConfig get() = CONFIG
    }
}
