package com.code.app.downloader.manager

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import app.downloader.hls.HlsFetch
import app.downloader.manager.DownloadServiceConnection
import app.downloader.manager.MessageCallback
import app.downloader.manager.ServiceStateListener
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import app.service.command.DownloadListPageCommand
import dalraria.StorageManager2
import download.Downloader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.net.InetAddress
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Test helper: DownloadService bound in this process (as the system binds it), the app's client
 * on it with its observers recorded, and a server on 127.0.0.1 that serves [files] with
 * Content-Type, Content-Disposition and Range support, slowly for [slow] paths, held at [gate]
 * for [gated] paths, and 404 for missing ones.
 */
class DownloadHarness {
    val context: Application = RuntimeEnvironment.getApplication()
    val files = HashMap<String, ServedFile>()
    val slow = HashSet<String>()
    val gated = HashSet<String>()
    var gate = CountDownLatch(0)
    val requests: MutableList<RecordedRequest> = Collections.synchronizedList(ArrayList())
    private val server = MockWebServer()
    lateinit var controller: ServiceController<DownloadService>
    lateinit var client: Downloader

    /** Each push: the download (as parcelled at that moment) and its status then. */
    val pushes = ArrayList<DownloadUpdate>()
    val batches = ArrayList<List<DownloadUpdate>>()
    val summaries = ArrayList<DownloadSummary>()
    val renames = ArrayList<Pair<DownloadUpdate, DownloadUpdate>>()
    val downloadFolder: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    class ServedFile(val body: ByteArray, val type: String, val disposition: String? = null)

    fun url(path: String) = server.url(path).toString()

    fun start(): DownloadHarness {
        org.robolectric.shadows.ShadowLog.stream = System.out
        if (timber.log.Timber.treeCount == 0) timber.log.Timber.plant(timber.log.Timber.DebugTree())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.requestUrl!!.encodedPath
                if (path in gated) gate.await(20, TimeUnit.SECONDS)
                val file = files[path] ?: return MockResponse().setResponseCode(404)
                val from = request.getHeader("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
                val response = MockResponse().setResponseCode(if (from > 0) 206 else 200)
                    .setHeader("Content-Type", file.type)
                    .setBody(Buffer().write(file.body, from, file.body.size - from))
                file.disposition?.let { response.setHeader("Content-Disposition", it) }
                // A slow file comes in 1 KB steps, 150 ms apart.
                if (path in slow) response.throttleBody(1024, 150, TimeUnit.MILLISECONDS)
                return response
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        downloadFolder.mkdirs()
        StorageManager2.getHandler(context).initWith(context, Environment.getExternalStorageDirectory().absolutePath)
        // The shared HLS downloader is set up again for this test's application.
        HlsFetch::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(HlsFetch.instance, false)
        // Pushes reach each registered client as one Message, which in one process only a single
        // client may hold: a client left from another test would take them.
        DownloadService.clients.clear()
        bind()
        client = Downloader(context)
        client.observeUpdates { update, _ -> pushes.add(copy(update)) }
        client.observeBatch { list, _, _, _ -> batches.add(list.map(::copy)) }
        client.fetchSummary { summaries.add(it) }
        client.observeChanges { old, new -> renames.add(copy(old) to copy(new)) }
        client.reconnect()
        settle()
        return this
    }

    /**
     * The service reloads its list after each change, and swaps the list in when done; a page
     * asked for now comes after that.
     */
    fun settle() {
        page()
        batches.removeAt(batches.size - 1)
    }

    /** The first page of the list, newest first. */
    fun page(): List<DownloadUpdate> {
        val before = batches.size
        client.dispatch(DownloadListPageCommand(0, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1))
        await { batches.size > before }
        return batches.last()
    }

    /** Sends a notification button's action to DownloadNotificationControlReceiver. */
    fun broadcast(action: String) {
        context.sendBroadcast(Intent(action).setClass(context, DownloadNotificationControlReceiver::class.java))
        idle()
    }

    /** Ends the service, as the system does, and lets the client bind a new one. */
    fun restart() {
        controller.destroy()
        bind()
        idle()
    }

    private fun bind() {
        controller = Robolectric.buildService(DownloadService::class.java).create()
        val binder = controller.get().onBind(Intent(context, DownloadService::class.java))
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, DownloadService::class.java), binder)
    }

    fun stop() {
        gate.countDown()
        runCatching { controller.destroy() }
        idle()
        server.shutdown()
    }

    /** A copy as the parcel across the service's process boundary would give it. */
    fun copy(update: DownloadUpdate): DownloadUpdate {
        val parcel = android.os.Parcel.obtain()
        update.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return DownloadUpdate(parcel).also { parcel.recycle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out; pushes ${pushes.map { it.downloadUid + ":" + it.status }} requests ${requests.map { it.path }}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    fun data(path: String, file: String = "", group: String? = null) = DownloadData().apply {
        downloadUrl = url(path)
        dataUid = path
        downloadFile = file
        dataGroupTitle = group
    }

    /** The statuses pushed for a download, without repeats in a row. */
    fun statuses(uid: String): List<DownloadStatus> = pushes.filter { it.downloadUid == uid }.map { it.status }
        .fold(ArrayList()) { list, status -> list.apply { if (lastOrNull() != status) add(status) } }

    fun last(uid: String) = pushes.last { it.downloadUid == uid }

    fun id(uid: String) = last(uid).downloadId

    /** Sends one message over a connection of its own, as the notification buttons do; returns the replies. */
    fun send(what: Int, arg1: Int = 0, data: Bundle? = null): List<Pair<Int, Bundle?>> {
        val replies = ArrayList<Pair<Int, Bundle?>>()
        val connection = DownloadServiceConnection(context, object : MessageCallback {
            override fun handleMessage(what: Int, data: Bundle?) = replies.add(what to data)
        })
        connection.bind(object : ServiceStateListener {
            override fun onConnectionChanged(connected: Boolean, name: ComponentName) {
                if (connected) connection.sendMessage(what, arg1, data)
            }
        })
        idle()
        return replies
    }

    /** Waits for a push of the status, among the pushes from the from-th on. */
    fun awaitStatus(uid: String, status: DownloadStatus, from: Int = 0) =
        await { pushes.drop(from).any { it.downloadUid == uid && it.status == status } }
}
