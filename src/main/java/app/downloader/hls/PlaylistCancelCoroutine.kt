/*
 * Stops a playlist fetch by disconnecting, then cancelling and awaiting its job, and finally
 * clears both references.
 */
package app.downloader.hls

private suspend fun PlaylistDownload.FetchPlaylist.cancelPlaylistFetch(playlistDownload: PlaylistDownload) {
    connection?.disconnect();
    val playlistJob = playlistDownload.downloadJob;
    playlistJob?.cancel();
    playlistJob?.join();

    connection = null;
    playlistDownload.downloadJob = null;
}
