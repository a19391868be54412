package app.downloader.hls

private suspend fun PlaylistDownload.FetchPlaylist.cancelPlaylistFetch(playlistDownload: PlaylistDownload) {
    playlist?.disconnect();
    val playlistJob = playlistDownload.downloadJob;
    playlistJob?.cancel();
    // Waits for the cancelled job to finish before its reference is cleared.
    playlistJob?.join();

    playlist = null;
    playlistDownload.downloadJob = null;
}
