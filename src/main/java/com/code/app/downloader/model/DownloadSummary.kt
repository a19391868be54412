package com.code.app.downloader.model

import java.io.Serializable

/**
 * Every field defaults to zero, so DownloadSummary() stands for an empty summary.
 */
data class DownloadSummary(
    val total: Int = 0,
    val queue: Int = 0,
    val pause: Int = 0,
    val downloading: Int = 0,
    val fail: Int = 0,
    val downloaded: Long = 0,
    val downloadSize: Long = 0
) : Serializable {
    /** Downloads that are neither queued, paused, downloading nor failed. */
    val completedCount: Int get() = total - queue - pause - downloading - fail

    val totalCount: Int get() = total
}
