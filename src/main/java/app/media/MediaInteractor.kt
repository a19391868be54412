package app.media

import android.app.WallpaperManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A file to set as the wallpaper. */
class WallpaperRequest(val uri: Uri)

/**
 * Work on downloaded media off the main thread: setting a file as the wallpaper. The callback
 * runs on the main thread with the request and the error, if any.
 */
class MediaInteractor(private val context: Context) {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun setWallpaper(request: WallpaperRequest, callback: (WallpaperRequest, Throwable?) -> Unit) {
        executor.execute {
            val error = try {
                context.contentResolver.openInputStream(request.uri)!!.use { WallpaperManager.getInstance(context).setStream(it) }
                null
            } catch (t: Throwable) {
                t
            }
            main.post { callback(request, error) }
        }
    }

    fun destroy() {
        executor.shutdown()
    }
}
