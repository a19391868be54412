/*
 * Keeps the download configuration in a JSON file in the app's files directory and refreshes it
 * from shared preferences. syncConfig starts a ConfigLoadTask that reads the file on a background
 * thread. The result goes, on the main thread, to PreferenceConfigApplier, which overwrites its
 * fields with current preference values and then starts a ConfigSaveTask. That task writes the
 * merged config back to the same file and then dispatches ActionCommand(1) to the manager. Each
 * task clears its listener after delivering, so one sync runs one load and one save.
 */
package app.downloader.manager

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Environment
import app.service.command.ActionCommand
import app.service.command.ServiceCommand
import com.code.app.downloader.model.DownloadConfig
import com.google.gson.Gson
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import logging.Logger

object DownloadConfigStore {

    /**
     * Returns the defaults when the file is absent, when Gson yields null (as for an empty file),
     * or when opening or parsing throws. Errors are only logged and never reach the caller. The
     * parsed object replaces the defaults only after parsing has succeeded.
     */
    fun loadConfig(configFile: File): DownloadConfig {
        var config = DownloadConfig()
        val gson = Gson()
        var reader: FileReader? = null

        try {
            if (configFile.exists()) {
                reader = FileReader(configFile)
                val stored = gson.fromJson(reader, DownloadConfig::class.java)
                if (stored != null) {
                    config = stored
                }
            }
        } catch (th: Throwable) {
            Logger.error(th)
        } finally {
            // Closing has its own try, so a failure there is logged without replacing the result
            // already chosen.
            try {
                reader?.close()
            } catch (th: Throwable) {
                Logger.error(th)
            }
        }

        return config
    }

    /**
     * Returns as soon as the load task is queued, and the log line runs right after that. Reading,
     * applying preferences and saving all happen later. With a null manager the file is still
     * saved, but nothing is dispatched.
     */
    fun syncConfig(context: Context, manager: DownloadManagerApi?, preferences: SharedPreferences) {
        val appContext = context.applicationContext
        val configFile = getConfigFile(context)
        val resources = context.resources
        ConfigLoadTask(
            PreferenceConfigApplier(
                resources = resources,
                preferences = preferences,
                appContext = appContext,
                manager = manager
            )
        ).execute(configFile)
        Logger.info("Download Config was synced")
    }

    /**
     * ConfigSaveTask builds the same path by hand, so the file name must change in both places
     * together.
     */
    fun getConfigFile(context: Context): File {
        return File(context.filesDir, "download_config.json")
    }

    /**
     * Reads the file passed as the single execute argument on a background thread and hands the
     * config to the listener on the main thread.
     */
    class ConfigLoadTask(private var listener: ConfigLoadListener?) : AsyncTask<File, Void?, DownloadConfig>() {
        override fun doInBackground(vararg configFile: File): DownloadConfig {
            return loadConfig(configFile[0])
        }

        override fun onCancelled(config: DownloadConfig) {
            onCancelled()
            this.listener = null
        }

        override fun onPostExecute(downloadConfig: DownloadConfig) {
            listener?.onConfigLoaded(downloadConfig)
            // The listener is dropped after delivery, so the finished task keeps no reference to
            // it.
            this.listener = null
        }
    }

    /**
     * Writes the first config passed to execute as JSON, replacing the file's contents, then on
     * the main thread passes callback to listener.dispatch. Write errors are only logged, so the
     * dispatch follows either way.
     */
    class ConfigSaveTask(
        private val context: Context,
        private var listener: DownloadManagerApi?,
        private var callback: ServiceCommand?
    ) : AsyncTask<DownloadConfig, Void?, DownloadConfig>() {

        override fun doInBackground(vararg downloadConfigs: DownloadConfig): DownloadConfig {
            val config = downloadConfigs[0]
            val gson = Gson()
            val file = File(context.filesDir, "download_config.json")
            var writer: FileWriter? = null

            try {
                writer = FileWriter(file)
                gson.toJson(config, DownloadConfig::class.java, writer)
            } catch (th: Throwable) {
                Logger.error(th)
            } finally {
                try {
                    writer?.flush()
                    writer?.close()
                } catch (th: Throwable) {
                    Logger.error(th)
                }
            }

            return config
        }

        override fun onCancelled(config: DownloadConfig) {
            onCancelled()
            this.listener = null
            this.callback = null
        }

        override fun onPostExecute(config: DownloadConfig) {
            listener?.dispatch(callback!!)
            this.listener = null
            this.callback = null
        }
    }

    /**
     * Overlays preference values onto a freshly loaded config. Each key name comes from a string
     * resource, and each read has a default that is used when the key is unset.
     */
    class PreferenceConfigApplier(
        private val resources: Resources,
        private val preferences: SharedPreferences,
        private val appContext: Context,
        private val manager: DownloadManagerApi?
    ) : ConfigLoadListener {
        override fun onConfigLoaded(config: DownloadConfig) {
            val downloadLocation = preferences.getString(
                resources.getString(R.string.pref_key_download_location),
                Environment.getExternalStorageDirectory().absolutePath
            )!!
            config.downloadLocation = downloadLocation

            val downloadThreads = preferences.getString(
                resources.getString(R.string.pref_key_download_threads),
                "3"
            )!!
            // The thread count is stored as a string, and toInt throws if it is not a plain
            // integer. With nothing stored the result is 3.
            config.maxConcurrentDownloads = downloadThreads.toInt()

            config.downloadFileParallel = preferences.getBoolean(
                resources.getString(R.string.pref_key_download_parallel_segments),
                false
            )

            val downloadWhitelistHostnames = preferences.getString(
                resources.getString(R.string.pref_key_download_whitelist_hostnames),
                null
            )
            // Splits the stored text on commas and keeps the non-empty parts. "a.com,,b.com" gives
            // [a.com, b.com]. Entries are not trimmed, so "a.com, b.com" keeps " b.com". An empty
            // string gives an empty list, and an unset key gives null.
            config.downloadWhitelistHostnames = if (downloadWhitelistHostnames != null) {
                downloadWhitelistHostnames.split(",")
                    .filter { it.isNotEmpty() }
            } else {
                null
            }

            config.enableNotifications()
            config.useWifiOnly = preferences.getBoolean(
                resources.getString(R.string.pref_key_download_wifi_only),
                false
            )
            config.syncGallery = preferences.getBoolean(
                resources.getString(R.string.pref_key_sync_gallery),
                true
            )
            config.showNotificationCompleted = preferences.getBoolean(
                resources.getString(R.string.pref_key_download_notification_completion),
                false
            )
            config.showNotificationFailed = preferences.getBoolean(
                resources.getString(R.string.pref_key_download_notification_failure),
                true
            )
            config.enableVibration = preferences.getBoolean(
                resources.getString(R.string.pref_key_notifications_vibrate_download),
                true
            )
            config.enableLight = preferences.getBoolean(
                resources.getString(R.string.pref_key_notifications_light_download),
                true
            )
            config.ringtoneComplete = preferences.getString(
                resources.getString(R.string.pref_key_ringtone_download_complete),
                null
            )
            config.ringtoneFail = preferences.getString(
                resources.getString(R.string.pref_key_ringtone_download_fail),
                null
            )

            // The save is started here so the file is written only after the merge.
            // ActionCommand(1) reaches the manager once the write has finished.
            ConfigSaveTask(appContext, manager, ActionCommand(1)).execute(config)
        }
    }

    interface ConfigLoadListener {
        fun onConfigLoaded(config: DownloadConfig)
    }
}
