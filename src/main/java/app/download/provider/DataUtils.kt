package app.download.provider

import android.content.Context
import com.code.domain.app.model.AppConfig
import com.google.gson.Gson
import logging.Logger
import java.io.File
import java.lang.reflect.Type

/**
 * JSON of the data layer: the app's Gson, and the app config kept in files/configs.json.
 */
class DataUtils {
    val serializer: Gson = Gson()

    /**
     * Null for null or empty text and for text that is not JSON of [type].
     */
    fun <T> fromJson(json: String?, type: Type): T? {
        return try {
            serializer.fromJson<T>(json, type)
        } catch (e: Throwable) {
            Logger.d(e)
            null
        }
    }

    /**
     * The config saved by [saveConfig]; null when there is none or it cannot be read.
     */
    fun loadConfig(context: Context): AppConfig? {
        val file = File(context.filesDir, CONFIG_FILE)
        if (!file.exists()) return null
        return try {
            file.reader().use { serializer.fromJson(it, AppConfig::class.java) }
        } catch (e: Throwable) {
            Logger.d(e)
            null
        }
    }

    /**
     * Overwrites files/configs.json with [config]; a failure is only logged.
     */
    fun saveConfig(context: Context, config: AppConfig) {
        try {
            File(context.filesDir, CONFIG_FILE).writer().use { serializer.toJson(config, AppConfig::class.java, it) }
        } catch (e: Throwable) {
            Logger.error(e)
        }
    }

    companion object {
        const val CONFIG_FILE = "configs.json"
    }
}
