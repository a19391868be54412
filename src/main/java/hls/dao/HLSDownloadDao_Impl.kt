/*
 * Reads and writes HlsDownload rows with SQL built from the single COLUMNS list. Writes go through
 * three adapters: insert that aborts on conflict, insert that replaces on conflict, and update by
 * uid. Every write runs inside inTransaction, which commits only if its block returns without
 * throwing. Reads run one query, turn each cursor row into an HlsDownload with read, and release
 * the cursor and statement even when mapping fails.
 */
package hls.dao

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteStatement
import hls.download.HlsDownload

/**
 * The Room implementation of [HLSDownloadDao] on the table `HLSDownload`, in the shape that Room
 * generates: every write binds [COLUMNS] by position and every read maps them back by name, so a
 * column added to the entity is added to [COLUMNS], [values] and [read] together. isSelected and
 * hidden are not columns.
 */
class HLSDownloadDao_Impl(private val database: RoomDatabase) : HLSDownloadDao() {

    /**
     * INSERT OR ABORT: a row that breaks a constraint throws, and inTransaction then rolls back
     * the whole batch.
     */
    private val inserter = insertionAdapter("INSERT OR ABORT")
    /**
     * INSERT OR REPLACE: a conflicting row is deleted and the new one written; save and insertAll
     * use this adapter.
     */
    private val replacer = insertionAdapter("INSERT OR REPLACE")
    private val updater = object : EntityDeletionOrUpdateAdapter<HlsDownload>(database) {
        // The SET clause lists all 33 columns, uid included, so the WHERE clause's placeholder is
        // number 34.
        override fun createQuery() =
            "UPDATE OR ABORT `HLSDownload` SET ${COLUMNS.joinToString(",") { "`$it` = ?" }} WHERE `uid` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: HlsDownload) {
            bindRow(statement, entity)
            // Binds the entity's uid last, after the 33 SET values, as the parameter of the WHERE
            // clause.
            statement.bindLong(COLUMNS.size + 1, entity.uid.toLong())
        }
    }

    /**
     * Both insert adapters share one query shape and differ only in the conflict verb passed in.
     */
    private fun insertionAdapter(verb: String) = object : EntityInsertionAdapter<HlsDownload>(database) {
        override fun createQuery() =
            "$verb INTO `HLSDownload` (${COLUMNS.joinToString(",") { "`$it`" }}) VALUES (${COLUMNS.joinToString(",") { "?" }})"

        override fun bind(statement: SupportSQLiteStatement?, entity: HlsDownload) = bindRow(statement!!, entity)
    }

    /**
     * Returns the rows whose uid equals fileUid, as a list that is empty when none match.
     */
    override suspend fun getSegmentsByStatus(fileUid: Int) = query("SELECT * FROM HLSDownload WHERE uid = ?", fileUid)

    override suspend fun getAll() = query("SELECT * FROM HLSDownload")

    override suspend fun deleteByIds(ids: IntArray) {
        // One placeholder per id, so three ids give "uid IN (?,?,?)"; an empty array gives an
        // empty list, which SQLite accepts and which deletes nothing.
        val sql = StringBuilder("DELETE FROM HLSDownload WHERE uid IN (")
        appendPlaceholders(sql, ids.size)
        sql.append(")")
        inTransaction {
            // use closes the compiled statement once the delete has run, even if it throws.
            database.compileStatement(sql.toString()).use { statement ->
                ids.forEachIndexed { i, id -> statement.bindLong(i + 1, id.toLong()) }
                statement.executeUpdateDelete()
            }
        }
    }

    /**
     * All segments go in one transaction, so a single failing row leaves none of them written.
     */
    override suspend fun insert(vararg segments: HlsDownload) = inTransaction { inserter.insert(segments) }

    override suspend fun update(vararg segments: HlsDownload) {
        // handleMultiple runs the UPDATE once per segment; a segment whose uid has no row changes
        // nothing.
        inTransaction { updater.handleMultiple(segments) }
    }

    /**
     * save and insertAll run the same replacing insert; save is the only write here that is not a
     * suspend function.
     */
    override fun save(vararg segments: HlsDownload) = inTransaction { replacer.insert(segments) }

    override suspend fun insertAll(vararg segments: HlsDownload) = inTransaction { replacer.insert(segments) }

    /**
     * Commits only when block returns normally; an exception skips setTransactionSuccessful, so
     * endTransaction rolls back, and the exception still reaches the caller.
     */
    private fun <T> inTransaction(block: () -> T): T {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            return block().also { database.setTransactionSuccessful() }
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Binds each Int argument in order from index 1, maps every row with read, and in finally
     * closes the cursor and releases the pooled statement even if read throws.
     */
    private fun query(sql: String, vararg args: Int): List<HlsDownload> {
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, arg -> statement.bindLong(i + 1, arg.toLong()) }
        database.assertNotSuspendingTransaction()
        val cursor = database.query(statement)
        try {
            // Sized to the cursor's row count, so the list never has to grow.
            val result = ArrayList<HlsDownload>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(read(cursor))
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Binds values(entity) by 1-based position: null as SQL NULL, a String as text, a Boolean as 1
     * or 0, and any other Number as a long.
     */
    private fun bindRow(statement: SupportSQLiteStatement, entity: HlsDownload) {
        values(entity).forEachIndexed { i, value ->
            when (value) {
                null -> statement.bindNull(i + 1)
                is String -> statement.bindString(i + 1, value)
                is Boolean -> statement.bindLong(i + 1, if (value) 1 else 0)
                is Number -> statement.bindLong(i + 1, value.toLong())
            }
        }
    }

    /**
     * Must match COLUMNS one for one; for example, index 9 holds isImage, which binds parameter 10
     * as 1 or 0.
     */
    private fun values(e: HlsDownload) = listOf(
        e.uid, e.downloadUrl, e.downloadOriginalUrl, e.downloadTitle, e.downloadFile, e.downloadThumb,
        e.downloadGroupUid, e.downloadGroupTitle, e.downloadMimeType, e.isImage, e.isVideo, e.createdAt,
        e.metadata, e.downloadedBytes, e.totalSize, e.status, e.totalSegments, e.downloadedSegments,
        e.downloadedSegmentsFilePos, e.regionLength, e.regionStart, e.regionEnd, e.fileUri, e.bandwidth,
        e.mediaUrl, e.type, e.downloadParentId, e.mediaDownloadedBytes, e.mediaTotalSize, e.mediaStatus,
        e.mediaTotalSegments, e.mediaDownloadedSegments, e.mediaDownloadedSegmentsFilePos,
    )

    /**
     * Looks each column up by name, so the table's column order may differ from COLUMNS. text and
     * number return null for SQL NULL; a column read with text()!! that holds NULL throws.
     */
    private fun read(c: Cursor): HlsDownload {
        fun index(name: String) = getColumnIndexOrThrow(c, name)
        fun text(name: String): String? = index(name).let { if (c.isNull(it)) null else c.getString(it) }
        fun number(name: String): Long? = index(name).let { if (c.isNull(it)) null else c.getLong(it) }
        fun long(name: String) = c.getLong(index(name))
        fun int(name: String) = c.getInt(index(name))
        // The arguments follow the HlsDownload constructor's order, which matches COLUMNS; isImage
        // and isVideo become true for any non-zero value.
        return HlsDownload(
            int("uid"), text("downloadUrl")!!, text("downloadOriginalUrl")!!, text("downloadTitle")!!,
            text("downloadFile")!!, text("downloadThumb"), text("downloadGroupUid"), text("downloadGroupTitle"),
            text("downloadMimeType"), int("isImage") != 0, int("isVideo") != 0, long("createdAt"),
            text("metadata"), long("downloadedBytes"), long("totalSize"), text("status")!!, int("totalSegments"),
            int("downloadedSegments"), long("downloadedSegmentsFilePos"), number("regionLength"),
            number("regionStart"), number("regionEnd"), text("fileUri"), number("bandwidth"), text("mediaUrl"),
            int("type"), int("downloadParentId"), long("mediaDownloadedBytes"), long("mediaTotalSize"),
            text("mediaStatus")!!, int("mediaTotalSegments"), int("mediaDownloadedSegments"),
            long("mediaDownloadedSegmentsFilePos"),
        )
    }

    /**
     * COLUMNS drives the SQL of all three adapters and the position of the UPDATE's uid parameter,
     * COLUMNS.size + 1.
     */
    companion object {
        /** The columns of `HLSDownload` at schema version 7, in binding order. */
        val COLUMNS = listOf(
            "uid", "downloadUrl", "downloadOriginalUrl", "downloadTitle", "downloadFile", "downloadThumb",
            "downloadGroupUid", "downloadGroupTitle", "downloadMimeType", "isImage", "isVideo", "createdAt",
            "metadata", "downloadedBytes", "totalSize", "status", "totalSegments", "downloadedSegments",
            "downloadedSegmentsFilePos", "regionLength", "regionStart", "regionEnd", "fileUri", "bandwidth",
            "mediaUrl", "type", "downloadParentId", "mediaDownloadedBytes", "mediaTotalSize", "mediaStatus",
            "mediaTotalSegments", "mediaDownloadedSegments", "mediaDownloadedSegmentsFilePos",
        )
    }
}
