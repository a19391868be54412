package media

import android.media.MediaScannerConnection
import android.net.Uri

/**
 * The listener of a media scan whose result nobody waits for.
 */
object MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) = Unit
}
