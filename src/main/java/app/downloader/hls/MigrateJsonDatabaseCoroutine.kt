package app.downloader.hls

import logging.Logger
import com.code.app.downloader.model.DownloadUpdate
import android.net.Uri
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileReader

internal suspend fun HlsFetch.migrateOldJsonDatabaseAndLoad() {
    // retrieve data from old database
    //region old database
    val oldDbPath = context.filesDir;
    val oldDbName = "hls_downloads.json";

    val oldFile = File(oldDbPath, oldDbName);
    if(oldFile.exists()) {
        val fileReader = FileReader(oldFile);
        // A Uri is read from its string; any other shape leaves it null instead of failing.
        val gson = GsonBuilder().registerTypeAdapter(Uri::class.java, JsonDeserializer { json, _, _ -> runCatching { Uri.parse(json.asString) }.getOrNull() }).create();
        val type = object : TypeToken<List<DownloadUpdate?>?>() {}.type;
        // Throws if anything follows the JSON list; it is not caught here, so the old file is kept
        // and loading below is skipped.
        val downloadUpdates: List<DownloadUpdate?>? = fileReader.use { gson.fromJson<List<DownloadUpdate?>?>(it, type) };

        //insert into new database
        val downloads = downloadUpdates?.filterNotNull()?.map { downloadMapper.toHlsDownload(it) } ?: emptyList();
        // A null or empty list skips the insert.
        if(downloads.isNotEmpty()) {
            try {
                downloadDao.insertOrUpdate(*downloads.toTypedArray());
                Logger.debug("migrated to room database")
            }
            catch (ex: Throwable) {
                Logger.error(ex);
            }
        }
        // Runs whether or not the insert succeeded, so the migration is only attempted once.
        oldFile.delete(); //delete old database file that is json
    }
    //endregion

    //region new database
    synchronized(this) {
        // Loading runs after the migration; resumeDownloads is passed as the follow-up step.
        flushUpdates { loadDownloadsLauncher { resumeDownloads() } };
    }
    //endregion
}
