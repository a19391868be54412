package network

import io.reactivex.rxjava3.core.Emitter as ResultEmitter
import io.reactivex.rxjava3.core.FlowableEmitter
import lambda.runtime.FunctionImpl

/** Forwards a result, an error or completion to [emitter] unless it has been disposed. */
@Suppress("UNCHECKED_CAST")
class ResultEmitterCallback<I>(val emitter: ResultEmitter<in I>) : FunctionImpl<Unit>(3), Function3<I?, Throwable?, Boolean, Unit> {
    override fun invoke(result: I?, err: Throwable?, completed: Boolean) {
        // Nothing is emitted once disposed; the casts fail unless the emitter is a FlowableEmitter.
        if(!(emitter as FlowableEmitter<*>).isCancelled) {
            when {
                // An error wins over any result or completion flag.
                err != null -> (emitter as FlowableEmitter<*>).onError(err)
                result != null -> {
                    emitter.onNext(result)
                    // With a result and completed true, the value is emitted before completion.
                    if (completed) emitter.onComplete()
                }
                // Completion without a result completes without emitting a value.
                completed -> emitter.onComplete()
                else -> (emitter as FlowableEmitter<*>).onError(IllegalArgumentException("Result not found"))
            }
        }
    }
}
