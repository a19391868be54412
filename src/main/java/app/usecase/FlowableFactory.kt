/*
 * Builds a Flowable once the interactor supplies its repository.
 */
package app.usecase

import io.reactivex.rxjava3.core.Flowable

interface FlowableFactory<in Repo, out Result> {
    fun create(repo: Repo): Flowable<out Result>
}
