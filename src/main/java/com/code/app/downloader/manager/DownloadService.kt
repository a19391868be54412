/*
 * Runs the download manager inside an Android service and exposes it to other components through a
 * Messenger. Clients bind, register their reply Messenger with code 1 and then send integer
 * command codes. IncomingHandler maps each code onto a DownloadRepository call and answers queries
 * on the sender's replyTo. The companion clients list is shared with DownloadUpdateBroadcaster,
 * which the manager notifies and which pushes each update to every registered client.
 * ensureManager runs from onCreate, onStartCommand and onBind, so the manager, listener and
 * messenger exist whichever entry point the system calls first.
 */
package com.code.app.downloader.manager

import android.app.Service
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import android.os.RemoteException
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.downloader.model.SortOrder
import app.downloader.manager.DownloadRepository
import app.downloader.manager.DownloadServiceConnection
import app.downloader.manager.TotalDownloadManager
import logging.Logger

class DownloadService : Service() {
    companion object {
        /**
         * Set on every lifecycle entry, and set to null in onDestroy and by code 29.
         */
        @JvmField
        var instance: DownloadService? = null

        /**
         * Reply Messengers of registered clients. The handler adds and removes entries, while the
         * broadcaster and onDestroy drop any client whose send fails.
         */
        @JvmField
        val clients = ArrayList<Messenger>()
    }

    /**
     * Null until ensureManager runs and again after onDestroy. acquireLocks does nothing while it
     * is null.
     */
    private var manager: TotalDownloadManager? = null

    /**
     * Kept so releaseLocks can release the same lock objects that acquireLocks created.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    /**
     * Its binder is what onBind hands to clients, and it wraps an IncomingHandler bound to the
     * manager.
     */
    private var messenger: Messenger? = null
    /**
     * Registered as a manager listener. It parcels each update and sends it with what -1 to every
     * client in clients, skipping the work when nobody is registered.
     */
    private val broadcaster = DownloadUpdateBroadcaster()

    /**
     * A lock is created and acquired only when there is none or the old one is no longer held, so
     * repeated calls do not stack acquisitions. Each lock has its own try, so a failure on the
     * wake lock still lets the Wi-Fi lock be taken.
     */
    fun acquireLocks() {
        manager?.let {
            try {
                if (wakeLock == null || wakeLock?.isHeld != true) {
                    // acquire is called without a timeout, so the wake lock stays held until
                    // releaseLocks runs.
                    wakeLock = (applicationContext.getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(
                        PowerManager.FULL_WAKE_LOCK, "com.code.app.downloader:wake_lock"
                    )
                    wakeLock?.acquire()
                }
            } catch (e: Throwable) {
                Logger.error(e)
            }

        }
        manager?.let {
            try {
                if (wifiLock == null || wifiLock?.isHeld != true) {
                    wifiLock =
                        (applicationContext.getSystemService(WIFI_SERVICE) as WifiManager).createWifiLock(
                            WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                            "com.code.app.downloader:wifi_lock"
                        )
                    wifiLock?.acquire()
                }
            } catch (e: Throwable) {
                Logger.error(e)
            }
        }
    }

    /**
     * A lock that is not held keeps its reference here; acquireLocks treats it as absent and
     * replaces it. Separate try blocks let one lock be released even if the other throws.
     */
    fun releaseLocks() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
                wakeLock = null
            }
        } catch (e: Throwable) {
            Logger.error(e)
        }
        try {
            if (wifiLock?.isHeld == true) {
                wifiLock?.release()
                wifiLock = null
            }
        } catch (e: Throwable) {
            Logger.error(e)
        }
    }

    /**
     * Synchronized so two entry points cannot both build a manager. Inside apply, this is the new
     * manager: it receives the service in onCreate, gets the broadcaster as listener and becomes
     * the handler's repository. The messenger is set in the same block, just before manager is
     * assigned.
     */
    @Synchronized
    private fun ensureManager() {
        if (manager == null) {
            manager = TotalDownloadManager().apply {
                onCreate(this@DownloadService)
                addListener(broadcaster)
                // The handler takes the calling thread's looper; service lifecycle callbacks run
                // on the main thread, so commands are handled there.
                messenger = Messenger(IncomingHandler(this, this@DownloadService))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ensureManager()
        Logger.info("DownloadService created")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.info("DownloadService start command")
        instance = this
        ensureManager()
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which is fine since the intent is not read.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Logger.info("DownloadService task removed")
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        Logger.info("DownloadService destroyed")
        instance = null
        // Locks are released before the rest of teardown.
        releaseLocks()
        if (clients.isNotEmpty()) {
            // tells bound clients that the service is going away
            val message = Message.obtain(null, 30)
            // Walks backwards so removing a failed client at i - 1 leaves the indices still to
            // visit unchanged. With three clients, i runs 3, 2, 1, and dropping index 2 does not
            // shift 0 or 1. Message.obtain(message) gives each client its own copy.
            for (i in clients.size downTo 1) {
                try {
                    clients[i - 1].send(Message.obtain(message))
                } catch (ignored: RemoteException) {
                    clients.removeAt(i - 1)
                } catch (e: Throwable) {
                    Logger.error(e)
                }
            }
        }
        // Cleared after the loop as well, since clients whose send threw other errors were only
        // logged, not removed.
        clients.clear()
        // The broadcaster is detached before the manager is released.
        manager?.removeListener(broadcaster)
        manager?.release()
        manager = null
        messenger = null
        Logger.info("DownloadService released")
        super.onDestroy()
    }

    /**
     * Returns null only if no messenger exists, in which case the bind yields no interface.
     */
    override fun onBind(intent: Intent): IBinder? {
        Logger.info("DownloadService bound")
        instance = this
        ensureManager()
        return messenger?.binder
    }

    /**
     * Single-id commands carry the id in arg1. Batch commands carry an integer list under
     * download_ids_list and do nothing when it is missing or empty. Queries reply to msg.replyTo
     * using the same what code as the request.
     */
    class IncomingHandler(
        private val downloads: DownloadRepository?, private val service: DownloadService
    ) : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            try {
                val manager = downloads
                val client = msg.replyTo
                // Every command, even one that needs no reply, must carry replyTo. Without it, or
                // without a repository, the message goes only to Handler's default handling.
                if (manager == null || client == null) {
                    if (msg.replyTo == null) Logger.error(IllegalArgumentException("Message does not include a client"))
                    super.handleMessage(msg)
                    return
                }
                when (msg.what) {
                    1 -> {
                        // Messenger equality follows the underlying binder, so a client that
                        // registers twice is stored once.
                        if (!clients.contains(client)) clients.add(client)
                    }

                    2 -> {
                        clients.remove(client)
                    }

                    3 -> {
                        msg.data ?: return
                        // Set before reading so the DownloadData parcelables can be
                        // unmarshalled.
                        msg.data.classLoader = DownloadData::class.java.classLoader
                        val list: ArrayList<DownloadData>? = msg.data.getParcelableArrayList(
                            "download_list"
                        )
                        list ?: return
                        // An empty list is ignored rather than passed to enqueue.
                        if (list.size <= 0) return
                        manager.enqueue(list)
                    }

                    4 -> {
                        // Defaults when keys are missing: page 0, 20 items, sort CREATED_DESC,
                        // status UNKNOWN and file type -1.
                        val pageIndex = msg.data.getInt(
                            "download_list_page_index", 0
                        )
                        val pageSize = msg.data.getInt(
                            "download_list_page_size", 20
                        )
                        val sortOrder = msg.data.getString(
                            "download_list_page_sort", SortOrder.CREATED_DESC.name
                        )
                        val filterStatus = msg.data.getString(
                            "download_list_page_filter_status",
                            DownloadStatus.UNKNOWN.name
                        )
                        val filterQueryFileType = msg.data.getInt(
                            "download_list_page_filter_file_type", -1
                        )
                        // The sort and status strings must be exact enum constant names, because
                        // valueOf throws IllegalArgumentException for anything else and the
                        // handler catches only DeadObjectException.
                        manager.getDownloads(
                            pageIndex, pageSize, SortOrder.valueOf(
                                sortOrder
                            ), DownloadStatus.valueOf(filterStatus), filterQueryFileType,
                        ) { downloadList, summary ->
                            val reply = Message.obtain(
                                null, 4
                            )
                            try {
                                val data = Bundle()
                                // The result is copied into an ArrayList, the type
                                // putParcelableArrayList takes.
                                data.putParcelableArrayList(
                                    "download_list", ArrayList(downloadList)
                                )
                                // The page index is echoed so the client knows which page this
                                // asynchronous reply belongs to. The total and the summary both
                                // come from the callback's summary.
                                data.putInt("download_list_page_index", pageIndex)
                                data.putInt(
                                    "download_list_total", summary.total
                                )
                                data.putSerializable(
                                    "download_summary", summary
                                )
                                reply.data = data
                                client.send(reply)
                            } catch (e: RemoteException) {
                                Logger.error(e)
                                // A client that can no longer be reached is dropped, so later
                                // broadcasts skip it.
                                clients.remove(client)
                            }
                        }
                    }

                    5 -> {
                        msg.arg1.let {
                            // Looks up the download whose id is in arg1 and answers asynchronously
                            // with what 5.
                            manager.getDownload(it) { data ->
                                try {
                                    val reply = Message.obtain(
                                        null, 5
                                    )
                                    // reply.data creates an empty Bundle on first access, so the
                                    // item is written straight into the reply.
                                    reply.data.putParcelable(
                                        "download_item", data
                                    )
                                    client.send(reply)
                                } catch (e: RemoteException) {
                                    Logger.error(e)
                                    clients.remove(client)
                                }
                            }
                        }
                    }

                    // Codes 6 to 25 start manager actions and send no reply of their own.
                    6 -> {
                        manager.deleteAll()
                    }

                    7 -> {
                        manager.onConfigChanged()
                    }

                    8 -> {
                        msg.arg1.let {
                            manager.resume(it)
                        }
                    }

                    9 -> {
                        msg.data ?: return
                        val ids = msg.data.getIntegerArrayList(
                            "download_ids_list"
                        )
                        ids ?: return
                        if (ids.size <= 0) return
                        manager.removeDownloads(ids)
                    }

                    10 -> {
                        manager.pauseAll()
                    }

                    11 -> {
                        msg.arg1.let {
                            manager.delete(it)
                        }
                    }

                    12 -> {
                        msg.data ?: return
                        val ids = msg.data.getIntegerArrayList(
                            "download_ids_list"
                        )
                        ids ?: return
                        if (ids.size <= 0) return
                        manager.pauseDownloads(ids)
                    }

                    13 -> {
                        manager.resumeAll()
                    }

                    14 -> {
                        msg.arg1.let {
                            manager.pause(it)
                        }
                    }

                    15 -> {
                        msg.data ?: return
                        val ids = msg.data.getIntegerArrayList(
                            "download_ids_list"
                        )
                        ids ?: return
                        if (ids.size <= 0) return
                        manager.retryDownloads(ids)
                    }

                    16 -> {
                        manager.retryAll()
                    }

                    17 -> {
                        msg.arg1.let {
                            manager.remove(it)
                        }
                    }

                    18 -> {
                        msg.data ?: return
                        val ids = msg.data.getIntegerArrayList(
                            "download_ids_list"
                        )
                        ids ?: return
                        if (ids.size <= 0) return
                        manager.resumeDownloads(ids)
                    }

                    19 -> {
                        manager.removeAll()
                    }

                    20 -> {
                        msg.arg1.let {
                            manager.retry(it)
                        }
                    }

                    21 -> {
                        msg.data ?: return
                        val ids = msg.data.getIntegerArrayList(
                            "download_ids_list"
                        )
                        ids ?: return
                        if (ids.size <= 0) return
                        manager.deleteDownloads(ids)
                    }

                    22 -> {
                        manager.reloadConfig()
                    }

                    25 -> {
                        manager.cancelAll()
                    }

                    26 -> {
                        val url = msg.data.getString(
                            "download_url"
                        )
                        val uid = msg.data.getString(
                            "download_file_uid"
                        )
                        // Both uid and url are required; without either the request is dropped and
                        // the client gets no reply.
                        uid ?: return
                        url ?: return
                        // When result is null, the reply still carries a FileInfo built from the
                        // url and the callback's error, so the client hears back in both outcomes.
                        manager.getFileInfo(uid, url) { result, error ->
                            try {
                                val reply = Message.obtain(
                                    null, 26
                                )
                                val data = Bundle()
                                data.putSerializable(
                                    "download_file_info",
                                    result ?: FileInfo(url, "", 0, error = error)
                                )
                                reply.data = data
                                client.send(reply)
                            } catch (e: RemoteException) {
                                Logger.error(e)
                                clients.remove(client)
                            }
                        }
                    }

                    27 -> {
                        val name = msg.data.getString(
                            "download_file_name"
                        )
                        name ?: return
                        // Renames the download whose id is in arg1. The reply list holds the
                        // update first and the file second, so clients read them by position.
                        manager.rename(msg.arg1, name) { update, file ->
                            try {
                                val reply = Message.obtain(
                                    null, 27
                                )
                                reply.data.putParcelableArrayList(
                                    "download_list",
                                    arrayListOf(update, file)
                                )
                                client.send(reply)
                            } catch (e: RemoteException) {
                                Logger.error(e)
                                clients.remove(client)
                            }
                        }
                    }

                    28 -> {
                        // Unlike the other queries, the summary is fetched synchronously and the
                        // reply goes out within this call.
                        val summary = manager.getSummary(null)
                        try {
                            val reply = Message.obtain(
                                null, 28
                            )
                            reply.data.putSerializable(
                                "download_summary", summary
                            )
                            client.send(reply)
                        } catch (e: RemoteException) {
                            Logger.error(e)
                            clients.remove(client)
                        }
                    }

                    29 -> {
                        // Shutdown happens only when the callback reports true. Every connection
                        // in this process is unbound and the list cleared, then the service stops,
                        // instance is cleared and the process is killed. Nothing after killProcess
                        // runs.
                        manager.hasDownloads { available ->
                            if (available) {
                                DownloadServiceConnection.connections.forEach {
                                    it.unbind()
                                }
                                DownloadServiceConnection.connections.clear()
                                service.apply {
                                    try {
                                        this@apply.stopSelf()
                                        DownloadService.instance = null
                                        android.os.Process.killProcess(android.os.Process.myPid())
                                    } catch (e: Throwable) {
                                        Logger.error(e)
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        // Unknown codes fall through to Handler's default handling, which does
                        // nothing.
                        super.handleMessage(msg)
                    }

                }
            } catch (e: DeadObjectException) {
                // not an issue
            }
        }
    }
}
