/*
 * Names the fourteen states that a download can report.
 */
package com.code.app.downloader.model

enum class DownloadStatus {
    ADDED, QUEUED, STARTED, CONNECTING, DOWNLOADING, COMPLETED, PAUSED,
    CANCELLING, CANCELLED, DELETED, REMOVED, ERROR, PROCESSING, UNKNOWN;

    companion object {
    }
}
