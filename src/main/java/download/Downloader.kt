package download

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import app.downloader.manager.DownloadManagerApi
import app.downloader.manager.DownloadServiceConnection
import app.downloader.manager.MessageCallback
import app.downloader.manager.ServiceStateListener
import app.service.command.ServiceCommand
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import java.io.Serializable

/**
 * The screens' side of DownloadService: binds it through DownloadServiceConnection, registers for
 * its pushes, sends commands (kept until the service is connected) and hands each push to its
 * observer. destroy() asks the service to stop when no download is left unfinished, then lets it go.
 */
class Downloader(context: Context) : DownloadManagerApi, MessageCallback, ServiceStateListener {
    private val connection = DownloadServiceConnection(context, this)
    private val pending = ArrayList<ServiceCommand>()
    private var connected = false
    private var destroying = false
    private var availabilityObserver: ((Boolean) -> Unit)? = null
    private var summaryObserver: ((DownloadSummary) -> Unit)? = null
    private var fileInfoObserver: ((FileInfo?) -> Unit)? = null
    private var batchObserver: ((List<DownloadUpdate>, Int, Int, DownloadSummary?) -> Unit)? = null
    private var changeObserver: ((DownloadUpdate, DownloadUpdate) -> Unit)? = null
    private var updateObserver: ((DownloadUpdate, Serializable) -> Unit)? = null

    override fun reconnect() = connection.bind(this)

    override fun onConnectionChanged(connected: Boolean, name: ComponentName) {
        this.connected = connected
        availabilityObserver?.invoke(connected)
        if (!connected) return
        // Registers for the pushes, then sends what was asked for before the connection.
        connection.sendMessageWithData(1, null)
        val commands = ArrayList(pending)
        pending.clear()
        commands.forEach { it.send(connection) }
        if (destroying) destroy()
    }

    override fun dispatch(command: ServiceCommand) {
        if (connected) command.send(connection) else pending.add(command)
    }

    override fun disconnect() {
        connected = false
        connection.unbind()
    }

    override fun destroy() {
        destroying = true
        if (!connected) return
        connected = false
        connection.sendMessageWithData(29, null)
        connection.release()
    }

    override fun checkAvailable(callback: (isAvailable: Boolean) -> Unit) {
        availabilityObserver = callback
    }

    override fun fetchSummary(callback: (DownloadSummary) -> Unit) {
        summaryObserver = callback
    }

    override fun getFileInfo(callback: (FileInfo?) -> Unit) {
        fileInfoObserver = callback
    }

    override fun observeBatch(batchObserver: ((List<DownloadUpdate>, Int, Int, DownloadSummary?) -> Unit)?) {
        this.batchObserver = batchObserver
    }

    override fun observeChanges(observer: ((previous: DownloadUpdate, current: DownloadUpdate) -> Unit)?) {
        changeObserver = observer
    }

    override fun observeUpdates(observer: ((update: DownloadUpdate, state: Serializable) -> Unit)?) {
        updateObserver = observer
    }

    override fun handleMessage(what: Int, data: Bundle?): Boolean {
        data?.classLoader = DownloadUpdate::class.java.classLoader
        when (what) {
            -1 -> {
                val update = data?.getParcelable<DownloadUpdate>("download_item") ?: return true
                // A push without extras carries the download's status as its state.
                updateObserver?.invoke(update, data.getSerializable("download_extras") ?: update.status)
            }
            4 -> {
                val list = data?.getParcelableArrayList<DownloadUpdate>("download_list") ?: return true
                val summary = data.getSerializable("download_summary") as DownloadSummary?
                batchObserver?.invoke(list, data.getInt("download_list_page_index"), data.getInt("download_list_total"), summary)
            }
            26 -> fileInfoObserver?.invoke(data?.getSerializable("download_file_info") as FileInfo?)
            27 -> {
                val list = data?.getParcelableArrayList<DownloadUpdate>("download_list") ?: return true
                // The renamed entry is missing when the rename failed; its error comes as a push.
                val renamed = list.getOrNull(1) ?: return true
                changeObserver?.invoke(list[0], renamed)
            }
            28 -> (data?.getSerializable("download_summary") as DownloadSummary?)?.let { summaryObserver?.invoke(it) }
            30 -> {
                // The service is going away: commands wait for the next connection.
                connected = false
                reconnect()
            }
            else -> return false
        }
        return true
    }
}
