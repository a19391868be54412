/*
 * Lets a reply consumer claim a service message by returning true.
 */
package app.downloader.manager

import android.os.Bundle

interface MessageCallback {

    fun handleMessage(what: Int, data: Bundle?): Boolean

}
