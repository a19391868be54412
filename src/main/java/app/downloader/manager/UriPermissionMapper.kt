/*
 * Maps a UriPermission to the string form of its URI.
 */
package app.downloader.manager

import android.content.UriPermission

object UriPermissionMapper : (UriPermission) -> String {
    override fun invoke(uriPermission: UriPermission): String {
        return uriPermission.uri.toString()
    }
}
