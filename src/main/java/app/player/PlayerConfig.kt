/*
 * Holds process-wide player settings and hands out the shared PlaybackController through the
 * factory. The factory's lambda records the context's cache directory and builds a PlayerManager
 * on the application context. It uses the startPolicy, mode and enabled values current when it
 * runs.
 */
package app.player

import android.content.Context
import com.google.android.exoplayer2.SeekParameters
import java.io.File

object PlayerConfig {
    val factory = PlayerFactory()
    var cacheDir: File? = null
    var mode: Int = 1
    var startPolicy: Int = 2
    var enabled: Boolean = true
    var seekMode: SeekParameters = SeekParameters.PREVIOUS_SYNC
    var bufferMode: Int = 2
    var pendingSeekIndex: Int? = null
    var notificationIcon: Int? = null

    /** The player singleton that plays downloads in the background. */
    fun getController(context: Context): PlaybackController = factory.get(context)

    class PlayerFactory : LazyCache<PlaybackController, Context>({
        cacheDir = it.cacheDir
        PlayerManager(it.applicationContext, startPolicy, mode, enabled, false)
    }) {
        // Builds a new PlayerManager on every call; it passes false and true as the last two
        // arguments, where the factory lambda passes enabled and false.
        fun createPlayer(context: Context): PlaybackController {
            return PlayerManager(context.applicationContext, startPolicy, mode, false, true)
        }
    }
}
