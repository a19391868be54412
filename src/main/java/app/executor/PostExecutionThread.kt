package app.executor

import io.reactivex.rxjava3.core.Scheduler

/**
 * The thread that interactors deliver their results on.
 */
interface PostExecutionThread {
    val scheduler: Scheduler
}
