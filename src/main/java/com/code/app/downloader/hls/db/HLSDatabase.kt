package com.code.app.downloader.hls.db

import hls.dao.HLSDownloadDao
import app.codec.c0_2

/**
 * Declares only the HLS DAO accessor; no implementation is given here.
 */
abstract class HLSDatabase : c0_2() {
    //region Dao
    abstract fun getHlsDao(): HLSDownloadDao
    //endregion
}
