/*
 * Checks how one invoke(result, error, completed) call on a ResultEmitterCallback reaches an
 * RxJava emitter, each case on a fresh Flowable observed by a test subscriber.
 */
package network

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import org.junit.Test

class ResultEmitterCallbackTest {

    private fun emit(result: String?, error: Throwable?, completed: Boolean) =
        Flowable.create<String>({ ResultEmitterCallback(it).invoke(result, error, completed) }, BackpressureStrategy.BUFFER).test()

    @Test
    fun resultErrorAndCompletionReachTheEmitter() {
        emit("a", null, true).assertValues("a").assertComplete()
        emit("a", null, false).assertValues("a").assertNotComplete()
        emit(null, null, true).assertNoValues().assertComplete()
        // An error wins over a result.
        emit("a", IllegalStateException("x"), true).assertNoValues().assertError(IllegalStateException::class.java)
        // A call with no result, no error and no completion is expected to fail the stream with
        // IllegalArgumentException rather than be ignored.
        emit(null, null, false).assertError(IllegalArgumentException::class.java)
    }
}
