/*
 * Adds HTTP request headers to network data sources just before each transfer begins. Each
 * registered ExtrasProvider is asked in queue order, and every non-null map is written with
 * setRequestProperty. A later provider therefore overwrites an earlier one's value for the same
 * key. All other transfer events are ignored.
 */
package app.player

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The concurrent queue lets providers be added or removed while a transfer iterates it; iteration
 * is weakly consistent.
 */
class HeaderInjectingTransferListener(private val listeners: ConcurrentLinkedQueue<PlaybackController.ExtrasProvider>) : TransferListener {
    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // Headers are added only for network transfers on HttpDataSource sources.
        if (isNetwork && source is HttpDataSource) {
            for (listener in listeners) {
                listener.getRequestHeaders()?.forEach { (k, v) -> source.setRequestProperty(k as String, v as String) }
            }
        }
    }

    override fun onTransferStart(dataSource: DataSource, dataSpec: DataSpec, isNetwork: Boolean) { }
    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, errorCode: Int) { }
    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) { }
}
