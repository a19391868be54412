package app.player

import ca.i0_2
import ca.y_2
import ca.k_2
import ca.n_2
import java.util.concurrent.ConcurrentLinkedQueue

class HeaderInjectingTransferListener(private val listeners: ConcurrentLinkedQueue<PlaybackController.ExtrasProvider>) : i0_2 {
    override fun i(source: k_2, dataSpec: n_2, isNetwork: Boolean) {
        // Headers are added only for network transfers on y_2 sources.
        if (isNetwork && source is y_2) {
            // ConcurrentLinkedQueue iteration does not throw if providers are added or removed
            // meanwhile. A provider returning null is skipped.
            for (listener in listeners) {
                listener.getRequestHeaders()?.forEach { (k, v) -> source.g(k as String, v as String) }
            }
        }
    }

    override fun a(dataSource: k_2, dataSpec: n_2, isNetwork: Boolean) { }
    override fun c(source: k_2, dataSpec: n_2, isNetwork: Boolean, errorCode: Int) { }
    override fun d(source: k_2, dataSpec: n_2, isNetwork: Boolean) { }
}
