/*
 * Reports when the download-service binding connects or is lost.
 */
package app.downloader.manager

import android.content.ComponentName

interface ServiceStateListener {
    fun onConnectionChanged(connected: Boolean, name: ComponentName)
}
