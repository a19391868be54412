/*
 * Declares suspend operations on stored HlsDownload rows and a non-suspend save. insertOrUpdate is
 * built from the abstract lookup, insert and update calls.
 */
package hls.dao

import hls.download.HlsDownload

abstract class HLSDownloadDao {

    abstract suspend fun getSegmentsByStatus(fileUid: Int): List<HlsDownload>

    abstract suspend fun getAll(): List<HlsDownload>

    abstract suspend fun deleteByIds(ids: IntArray)

    abstract suspend fun insert(vararg segments: HlsDownload)

    abstract suspend fun update(vararg segments: HlsDownload)

    /**
     * Each segment's uid is passed to getSegmentsByStatus. If any row comes back, the segment
     * joins one batched update; otherwise it joins one batched insert. All lookups finish before
     * either write, and empty input writes nothing.
     */
    open suspend fun insertOrUpdate(vararg segments: HlsDownload) {
        val toInsert = mutableListOf<HlsDownload>()
        val toUpdate = mutableListOf<HlsDownload>()
        for (segment in segments) {
            if (getSegmentsByStatus(segment.uid).firstOrNull() != null) {
                toUpdate.add(segment)
            } else {
                toInsert.add(segment)
            }
        }
        if (toInsert.isNotEmpty()) {
            insert(*toInsert.toTypedArray())
        }
        if (toUpdate.isNotEmpty()) {
            update(*toUpdate.toTypedArray())
        }
    }

    abstract fun save(vararg segments: HlsDownload)

    /** Stores each row, replacing the row with the same uid. */
    abstract suspend fun insertAll(vararg segments: HlsDownload)
}
