package network

import emitters.ResultEmitter
import functions.TriFunction
import lambda.runtime.FunctionImpl
import sources.CreateSource

/** Forwards a result, an error or completion to [emitter] unless it has been disposed. */
@Suppress("UNCHECKED_CAST")
class ResultEmitterCallback<I>(val emitter: ResultEmitter<in I>) : FunctionImpl(3), TriFunction<I?, Throwable?, Boolean> {
    override fun invoke(result: I?, err: Throwable?, completed: Boolean) {
        // Nothing is emitted once disposed; the casts fail unless the emitter is a SourceEmitter.
        if(!(emitter as CreateSource.SourceEmitter).isDisposed()) {
            when {
                // An error wins over any result or completion flag.
                err != null -> (emitter as CreateSource.SourceEmitter).onError(err)
                result != null -> {
                    emitter.onNext(result)
                    // With a result and completed true, the value is emitted before completion.
                    if (completed) emitter.onComplete()
                }
                // Completion without a result completes without emitting a value.
                completed -> emitter.onComplete()
                else -> (emitter as CreateSource.SourceEmitter).onError(IllegalArgumentException("Result not found"))
            }
        }
    }
}
