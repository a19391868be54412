package com.code.app.view.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AutoDownloadServiceActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // stopSelf leads to onDestroy, which still schedules a restart.
        AutoDownloadService.instance?.stopSelf()
        AutoDownloadService.instance = null
    }
}
