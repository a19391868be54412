/*
 * Binds to DownloadService and exchanges Messenger messages with it. bind only requests the
 * binding; onServiceConnected later stores the service Messenger, marks the connection bound, adds
 * it to the shared connections list and notifies the ServiceStateListener. Until then the send
 * methods log and drop messages. Every sent message carries replyMessenger, so replies reach
 * ServiceHandler and then the MessageCallback. unbind sends code 2 before unbinding. release also
 * clears the listener, handler and context, after which bind returns at once.
 */
package app.downloader.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.code.app.downloader.manager.DownloadService

class DownloadServiceConnection(
    context: Context,
    listener: MessageCallback?
) : ServiceConnection {
    /**
     * Built once in init around the handler, so every outgoing message names the same reply target
     * for the connection's lifetime.
     */
    private val replyMessenger: Messenger
    /**
     * isBound turns true only in onServiceConnected, and bindRequested turns true once bindService
     * succeeds, so unbind still runs for a bind that never connected.
     */
    private var isBound = false
    private var bindRequested = false
    private var serviceMessenger: Messenger? = null
    private var listener: ServiceStateListener? = null

    /**
     * Runs on the creating thread's looper, or the main looper if that thread has none; a message
     * the callback does not claim, or one that arrives after the callback is cleared, goes to the
     * default Handler handling.
     */
    class ServiceHandler(var listener: MessageCallback?) :
        Handler(Looper.myLooper() ?: Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            val ml = listener
            if (ml == null || !ml.handleMessage(msg.what, msg.data)) {
                super.handleMessage(msg)
            }
        }
    }

    fun bind(listener: ServiceStateListener?) {
        // After release, context is null, so the method returns without binding.
        val ctx = context ?: return

        this.listener = listener

        try {
            val service = Intent(ctx, DownloadService::class.java)

            // BIND_AUTO_CREATE creates the service if needed, but the connection arrives later in
            // onServiceConnected, so sends made right after bind are dropped.
            ctx.bindService(service, this, Context.BIND_AUTO_CREATE)
            bindRequested = true
        } catch (t: Throwable) {
            timber.log.Timber.e(t)
        }
    }

    /**
     * Unbinds first, while context is still set, because unbind needs it for unbindService.
     */
    fun release() {
        unbind()

        connections.remove(this)

        // Clearing the handler's callback stops replies that are already queued from reaching it.
        handler?.listener = null

        isBound = false
        serviceMessenger = null
        handler = null
        listener = null
        context = null
    }

    fun sendDownloadIds(what: Int, downloadIds: List<Int>) =
        sendMessageWithData(
            what,
            Bundle().apply {
                // The ids travel under the download_ids_list key, copied into an ArrayList because
                // putIntegerArrayList takes that type.
                putIntegerArrayList("download_ids_list", ArrayList(downloadIds))
            }
        )

    fun sendMessageWithData(what: Int, data: Bundle?) {
        // When not connected the message is logged as an error and dropped, not queued for later.
        if (!isBound) {
            timber.log.Timber.e(IllegalStateException("Download Service is unbound"))
            return
        }

        val messenger = serviceMessenger

        if (messenger == null) {
            timber.log.Timber.e(IllegalArgumentException("Download Service is null"))
            return
        }

        try {
            val msg = Message.obtain(
                null,
                what
            ).apply {
                replyTo = replyMessenger

                if (data != null) {
                    this.data = data
                }
            }

            messenger.send(msg)
        } catch (e: RemoteException) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * Same as sendMessageWithData, but also fills arg1; arg2 is always 0.
     */
    fun sendMessage(what: Int, arg1: Int, data: Bundle?) {
        if (!isBound) {
            timber.log.Timber.e(IllegalStateException("Download Service is unbound"))
            return
        }

        val messenger = serviceMessenger

        if (messenger == null) {
            timber.log.Timber.e(IllegalArgumentException("Download Service is null"))
            return
        }

        try {
            val msg = Message.obtain(
                null,
                what,
                arg1,
                0
            ).apply {
                replyTo = replyMessenger

                if (data != null) {
                    this.data = data
                }
            }

            messenger.send(msg)
        } catch (e: RemoteException) {
            timber.log.Timber.e(e)
        }
    }

    fun unbind() {
        // With no bind requested there is nothing to undo, so repeated unbind calls return here.
        if (!isBound && !bindRequested) {
            return
        }

        val smsg = serviceMessenger

        if (smsg != null) {
            try {
                // Notify the service before unbinding.
                Message.obtain(
                    null,
                    2
                ).apply {
                    replyTo = replyMessenger
                }.also {
                    smsg.send(it)
                }
            } catch (e: RemoteException) {
                // Ignored.
            }
        }

        try {
            // If the platform rejects the unbind, the catch logs it and both flags keep their
            // values.
            context?.unbindService(this)

            isBound = false
            bindRequested = false
        } catch (t: Throwable) {
            timber.log.Timber.e(t)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A host that gives no binder for the service (Robolectric, unless one is set) binds nothing.
        if (name == null || service == null) return
        isBound = true

        // The check keeps one entry per instance when the service reconnects.
        if (!connections.contains(this)) {
            connections += this
        }

        serviceMessenger = Messenger(service)

        listener?.onConnectionChanged(true, name)
    }

    /**
     * Only the live-connection state is cleared; bindRequested stays set, so a later unbind still
     * releases the binding.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        isBound = false

        serviceMessenger = null

        connections.remove(this)

        listener?.onConnectionChanged(false, name)
    }

    private var context: Context?
    private var handler: ServiceHandler? = null

    init {
        // Keeping the application context means the binding does not hold on to a caller's
        // activity.
        this.context = context.applicationContext

        val serviceHandler = ServiceHandler(
            listener
        )
        handler = serviceHandler

        replyMessenger = Messenger(serviceHandler)
    }

    companion object {
        /**
         * Shared by all instances; an instance is listed from connect until it disconnects or is
         * released.
         */
        val connections = ArrayList<DownloadServiceConnection>()
    }

}
