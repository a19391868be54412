/*
 * Builds the Room open helper for the HLS download store: the delegate creates or drops its single
 * table, and each open hands the database to Room and starts change tracking for that table. The
 * DAO is built on first request and reused after, and clearing removes rows while keeping the
 * schema.
 */
package com.code.app.downloader.hls.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import hls.dao.HLSDownloadDao
import hls.dao.HLSDownloadDao_Impl

/**
 * The Room implementation of [HLSDatabase] (found by Room.databaseBuilder under this name): schema
 * version 7 with the one table `HLSDownload`. Older files are brought up by HlsFetch's migrations.
 */
class HLSDatabase_Impl : HLSDatabase() {

    /**
     * Built on the first getHlsDao call; every later call returns the same instance.
     */
    private val hlsDao by lazy { HLSDownloadDao_Impl(this) }

    override fun getHlsDao(): HLSDownloadDao = hlsDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper compares this version with the one stored in the database file to pick
        // between creating the tables and migrating them.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(7) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL(CREATE_TABLE)
            }

            // IF EXISTS lets this run without error when the table is already gone.
            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `HLSDownload`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The database is stored before the tracker is set up, since the tracker works on
                // this open database.
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            // Every schema is reported as valid, so columns that differ from CREATE_TABLE are not
            // caught here.
            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    /**
     * Observers hear only of writes to HLSDownload.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, "HLSDownload")

    override fun clearAllTables() {
        // Only rows are deleted; the table and its columns stay.
        openHelper.writableDatabase.execSQL("DELETE FROM `HLSDownload`")
    }

    companion object {
        /**
         * Passed as both the identity and the legacy hash.
         */
        private const val IDENTITY_HASH = "hls-downloads-7"
        /**
         * Rows inserted without the media columns take the DEFAULT values, so
         * mediaDownloadedSegments starts at -1 while the other media counters start at 0.
         */
        private const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `HLSDownload` (`uid` INTEGER NOT NULL, " +
            "`downloadUrl` TEXT NOT NULL, `downloadOriginalUrl` TEXT NOT NULL, `downloadTitle` TEXT NOT NULL, " +
            "`downloadFile` TEXT NOT NULL, `downloadThumb` TEXT, `downloadGroupUid` TEXT, `downloadGroupTitle` TEXT, " +
            "`downloadMimeType` TEXT, `isImage` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, " +
            "`metadata` TEXT, `downloadedBytes` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `status` TEXT NOT NULL, " +
            "`totalSegments` INTEGER NOT NULL, `downloadedSegments` INTEGER NOT NULL, " +
            "`downloadedSegmentsFilePos` INTEGER NOT NULL, `regionLength` INTEGER, `regionStart` INTEGER, " +
            "`regionEnd` INTEGER, `fileUri` TEXT, `bandwidth` INTEGER, `mediaUrl` TEXT, `type` INTEGER NOT NULL DEFAULT 0, " +
            "`downloadParentId` INTEGER NOT NULL DEFAULT ${Int.MIN_VALUE}, `mediaDownloadedBytes` INTEGER NOT NULL DEFAULT 0, " +
            "`mediaTotalSize` INTEGER NOT NULL DEFAULT 0, `mediaStatus` TEXT NOT NULL DEFAULT 'UNKNOWN', " +
            "`mediaTotalSegments` INTEGER NOT NULL DEFAULT 0, `mediaDownloadedSegments` INTEGER NOT NULL DEFAULT -1, " +
            "`mediaDownloadedSegmentsFilePos` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uid`))"
    }
}
