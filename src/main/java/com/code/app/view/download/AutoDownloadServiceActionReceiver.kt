package com.code.app.view.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AutoDownloadServiceActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // stopSelf leads to onDestroy, which schedules no restart once instance is cleared.
        AutoDownloadService.instance?.stopSelf()
        AutoDownloadService.instance = null
    }
}
