/*
 * Closes the HLS database on the fetcher's coroutine scope when invoked, logging any failure
 * instead of throwing it.
 */
package app.downloader.hls

import logging.Logger
import kotlinx.coroutines.launch

private class CloseDatabaseAction(private val hls: HlsFetch): () -> Unit {
    override fun invoke() {
        hls.scope.launch {
            try {
                hls.database.close();
            }
            catch(t: Throwable) {
                Logger.error(t);
            }
        }
    }
}
