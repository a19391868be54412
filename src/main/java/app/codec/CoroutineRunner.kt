/*
 * Blocks the calling thread in runBlocking, resumes the continuation with that block's
 * interceptor, and then waits until controlJob completes.
 */
package app.codec

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume

class CoroutineRunner(
    private val continuation: CancellableContinuation<ContinuationInterceptor>,
    private val controlJob: Job,
) : Runnable {

    override fun run() {
        runBlocking {
            continuation.resume(
                this.coroutineContext[ContinuationInterceptor]!!
            )
            // Joining keeps runBlocking's event loop alive, so work dispatched through that
            // interceptor runs on this thread until controlJob ends.
            controlJob.join()
        }
    }
}
