package app.emitter

import android.util.Log
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import network.ResultEmitterCallback

/**
 * Runs a scrape task on subscription and hands it a (result, error, done) callback that feeds the
 * stream. [kind] is the id under which the callers create it.
 */
class ScrapeCallbackAdapter<T>(
    private val task: ((T?, Throwable?, Boolean) -> Unit) -> Unit,
    val kind: Int
) : FlowableOnSubscribe<T> {

    override fun subscribe(emitter: FlowableEmitter<T>) {
        if (emitter.isCancelled) return
        try {
            task(ResultEmitterCallback(emitter))
        } catch (e: Throwable) {
            try {
                // A task that throws before it reports, as when offline, fails the stream.
                if (!emitter.isCancelled) emitter.onError(e)
            } catch (e2: Throwable) {
                Log.e("RxUtils", e.message, e)
            }
        }
    }
}
