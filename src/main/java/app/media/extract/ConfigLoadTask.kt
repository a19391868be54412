package app.media.extract

import app.exception.ConfigLoadException
import com.code.domain.app.model.AppConfig
import kotlin.jvm.internal.Lambda

class ConfigLoadTask(private val scrapeDeps: ScrapeDeps) : Lambda<AppConfig>(0), () -> AppConfig {
    override fun invoke(): AppConfig {
        // Reads configs.json from the app files directory; null when it is missing or unreadable.
        val appConfig = scrapeDeps.dataUtils.loadConfig(scrapeDeps.context)
        // A missing or unreadable config becomes an exception, so callers never receive a null
        // AppConfig.
        return appConfig ?: throw ConfigLoadException("Could not load configs data")
    }
}
