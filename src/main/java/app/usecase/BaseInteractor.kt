/*
 * Runs Flowables built by a FlowableFactory from the repository, subscribing on the given
 * scheduler and delivering results on the post-execution thread's scheduler. Each run stays in a
 * shared CompositeDisposable until it ends, so destroy cancels whatever is still running. Errors
 * pass through ErrorMapperCallback, which wraps them in an Exception with a user-facing message
 * before the caller's callback sees them.
 */
package app.usecase

import android.util.Log
import app.exception.NetworkException
import app.exception.PageNotFoundException
import app.executor.PostExecutionThread
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import network.Disposable as Destroyable

abstract class BaseInteractor<Repo>(
        protected val scheduler: Scheduler,
        protected val postExecutionThread: PostExecutionThread,
        protected val repo: Repo) : Destroyable {

    private val disposables = CompositeDisposable()

    override fun destroy() {
        try {
            // Disposing members can throw; that error is logged here instead of propagating out of
            // destroy.
            disposables.dispose()
        } catch (e: Throwable) {
            Log.e("Interactor", e.message, e)
        }
    }

    open fun <Result> execute(factory: FlowableFactory<Repo, Result>, callback: (Result?, Throwable?) -> Unit): DisposableHolder {
        val flow = factory.create(repo)
                .subscribeOn(scheduler)
                .observeOn(postExecutionThread.scheduler)

        val flowableCallback = CallbackSubscriber(ErrorMapperCallback<Result>(callback))
        // The subscriber is added before subscribing, so a destroy during subscription still
        // cancels it. When the flow ends or is cancelled, doFinally calls delete, which removes it
        // from the set without disposing it.
        disposables.add(flowableCallback)
        flow.doFinally { disposables.delete(flowableCallback) }.subscribe(flowableCallback)
        return DisposableHolder(flowableCallback)
    }

    class DisposableHolder(val disposable: Disposable)

    private class ErrorMapperCallback<T>(
            private val callback: (T?, Throwable?) -> Unit) : ResultCallback<T> {

        override fun onResult(value: T?, error: Throwable?) {
            // For example, a NetworkException with a null message becomes an Exception carrying
            // the connection-error text. The original error is kept as its cause.
            val mappedError = if (error == null) {
                null
            } else {
                val message: String
                when (error) {
                    is NetworkException -> message = error.message ?: "Connection error. Please turn on your wifi or cellular data."
                    is PageNotFoundException -> message = "Data object not found"
                    else -> message = "An error has occurred. Please try again!"
                }
                Exception(message, error)
            }
            callback(value, mappedError)
        }
    }
}
