/*
 * Room database base type that hands out the HLS download DAO.
 */
package com.code.app.downloader.hls.db

import hls.dao.HLSDownloadDao
import androidx.room.RoomDatabase

abstract class HLSDatabase : RoomDatabase() {
    //region Dao
    abstract fun getHlsDao(): HLSDownloadDao
    //endregion
}
