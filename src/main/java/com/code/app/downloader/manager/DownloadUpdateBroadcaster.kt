package com.code.app.downloader.manager

import android.os.Message
import android.os.Parcel
import android.os.RemoteException
import com.code.app.downloader.model.DownloadUpdate
import app.downloader.manager.BaseDownloadTask
import logging.Logger
import java.io.Serializable

class DownloadUpdateBroadcaster : BaseDownloadTask() {
    override fun onUpdate(
        download: DownloadUpdate,
        extras: Serializable?
    ) {
        // Returns early so no Message is obtained when nobody is registered.
        if (DownloadService.clients.isEmpty()) return
        // Code -1 marks a pushed update, not a reply to a numbered request.
        val message: Message = Message.obtain(
            null, -1
        )
        // The update as it stands now crosses to the screens, as the parcel between the processes
        // gives it; in one process the Bundle would hand on the live entry that later events change.
        val parcel = Parcel.obtain().apply { download.writeToParcel(this, 0); setDataPosition(0) }
        message.data.putParcelable(
            "download_item", DownloadUpdate(parcel).also { parcel.recycle() }
        )
        extras?.let {
            message.data.putSerializable(
                "download_extras", extras
            )
        }
        // Walks backwards so removing an unreachable client does not skip the others.
        for (i in DownloadService.clients.size downTo 1) {
            try {
                // A copy each: in one process (the service hosted beside the screens) a Message is delivered once.
                DownloadService.clients[i - 1].send(Message.obtain(message))
            } catch (ignored: RemoteException) {
                // The size check keeps removeAt in range if the list has shrunk during the loop.
                if (DownloadService.clients.size > i - 1) DownloadService.clients.removeAt(i - 1)
            } catch (e: Throwable) {
                Logger.error(e)
            }
        }
    }
}
