/*
 * Runs loadDownloads in a new coroutine on scope and returns immediately.
 */
package app.downloader.hls

import kotlinx.coroutines.launch

internal fun HlsFetch.loadDownloadsLauncher(callback: (() -> Unit)? = null) {
    scope.launch {
        loadDownloads(callback)
    }
}
