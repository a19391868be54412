/*
 * Ignores the repository and returns a Flowable that signals the stored error.
 */
package app.usecase

import io.reactivex.rxjava3.core.Flowable

class FailingFlowableFactory<Repo, Result>(
        private val error: Throwable) : FlowableFactory<Repo, Result> {

    override fun create(repo: Repo): Flowable<Result> {
        return Flowable.error(error)
    }
}
