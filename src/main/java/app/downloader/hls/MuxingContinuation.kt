/*
 * Muxes a video temp file and an audio temp file into one MP4 and copies it to outputFile,
 * returning that path. It uses FFMpegMediaProcess when that class can be loaded by reflection, and
 * DefaultMediaProcess otherwise. Muxing writes to a fixed temp file, which is cleared first. A
 * failed copy throws an IOException listing persisted URI permissions, the output's storage root
 * and the external cache roots. If gathering those fails, a generic permission error is thrown
 * instead.
 */
package app.downloader.hls

import android.content.UriPermission
import app.mediaprocess.DefaultMediaProcess
import app.mediaprocess.MediaProcess
import app.storage.getExternalCacheRoots
import app.storage.getPersistedPermissions
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import timber.log.Timber
import java.io.IOException

class MuxingContinuation(
    private val playlistDownload: PlaylistDownload,
    private val videoTmpFile: String,
    private val audioTmpFile: String,
    private val outputFile: String,
) {

    suspend operator fun invoke(): String {
        // The FFmpeg based processor is optional and loaded by reflection when present
        val mediaProcess: MediaProcess = try {
            // Only ClassNotFoundException falls back; a missing no-argument constructor or a class
            // that is not a MediaProcess still throws.
            val constructor = Class.forName("com.code.app.ffmpegmediaprocess.FFMpegMediaProcess")
                .getConstructor()
            constructor.newInstance() as MediaProcess
        } catch (e: ClassNotFoundException) {
            Timber.e("FFMpegProcessClass not found")
            DefaultMediaProcess()
        }
        Timber.d("Muxing video and audio using ${mediaProcess.javaClass}")
        // The same name is used on every call, so a file left by an earlier run is deleted before
        // mux writes it.
        val muxedFile = playlistDownload.getTempFilePath("muxed_output.mp4")
        if (playlistDownload.storage.exists2(muxedFile)) {
            playlistDownload.storage.deletePath(playlistDownload.context, muxedFile)
        }
        mediaProcess.mux(videoTmpFile, audioTmpFile, muxedFile)
        // Errors thrown by mux propagate before this point. A false result here means the muxed
        // file could not be copied to outputFile.
        if (!playlistDownload.storage.copyFile(playlistDownload.context, muxedFile, outputFile)) {
            val error: Exception = try {
                val grantedPerms = getPersistedPermissions(playlistDownload.context)
                    .joinToString(transform = UriPermissionToStringMapper)
                IOException(
                    "Could not create out stream for $outputFile, perm path: " +
                        "${playlistDownload.storage.getStorageRoot(playlistDownload.context, outputFile)?.rootPath}" +
                        ", granted perms: [$grantedPerms], ext paths: [" +
                        "${getExternalCacheRoots(playlistDownload.context).joinToString()}]"
                )
            } catch (e: Throwable) {
                // Fall back to a generic message if gathering diagnostics fails
                Exception(playlistDownload.context.getString(R.string.error_permission_not_granted), null)
            }
            throw error
        }
        return outputFile
    }
}

/**
 * Turns each persisted permission into its URI string for the error message's list.
 */
internal object UriPermissionToStringMapper : Function1<UriPermission, String> {
    override fun invoke(p0: UriPermission): String = p0.uri.toString()
}
