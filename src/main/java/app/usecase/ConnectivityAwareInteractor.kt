/*
 * Checks connectivity once, at the moment execute is called. When offline, it swaps in a factory
 * that fails with NetworkException, so the caller still gets its error through the base pipeline.
 */
package app.usecase

import android.content.Context
import network.NetworkUtils
import app.exception.NetworkException
import app.executor.PostExecutionThread
import io.reactivex.rxjava3.core.Scheduler

abstract class ConnectivityAwareInteractor<Repo>(
        protected val context: Context,
        scheduler: Scheduler,
        postExecutionThread: PostExecutionThread,
        repo: Repo) : BaseInteractor<Repo>(scheduler, postExecutionThread, repo) {

    override fun <Result> execute(factory: FlowableFactory<Repo, Result>,
                                  callback: (Result?, Throwable?) -> Unit): BaseInteractor.DisposableHolder {
        return if (!NetworkUtils.isConnected(context)) {
            // This message is non-null, so the callback receives an Exception whose message is "No
            // connection".
            val failingFactory = FailingFlowableFactory<Repo, Result>(NetworkException("No connection"))
            super.execute(failingFactory, callback)
        } else {
            super.execute(factory, callback)
        }
    }
}
