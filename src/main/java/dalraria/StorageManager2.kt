/*
 * Process-wide holder of a single StorageRouter, built lazily on the first getHandler call and
 * initialized against the external storage directory; it also reports whether the device runs in
 * television UI mode.
 */
package dalraria

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Environment

object StorageManager2 {

    /**
     * Scanned in order by StorageRouter.selectDelegate; when the list is empty, the router falls
     * back to SafFileManager.
     */
    internal val providers = arrayListOf<StorageProvider>()

    private var handler: StorageRouter? = null

    /** The same object, under the name its Java and Kotlin callers use. */
    @JvmField
    val instance = this

    @Synchronized
    fun getHandler(context: Context): StorageRouter {
        if (handler == null) {
            val delegate = StorageRouter(context.applicationContext)
            val externalStorageFolder = Environment.getExternalStorageDirectory()
            delegate.initWith(context, externalStorageFolder.absolutePath)
            handler = delegate
        }
        return handler!!
    }

    fun isTelevision(context: Context): Boolean {
        val uiModeManager = context.applicationContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

}
