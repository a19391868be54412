package app.config

import app.executor.PostExecutionThread
import app.source.AppConfigSource
import app.usecase.BaseInteractor
import app.usecase.FlowableFactory
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Scheduler
import com.code.domain.app.model.AppConfig as Config

/**
 * The app config use case: the saved config and the config server's, each run on the interactor's
 * schedulers and handed to a callback.
 */
class AppConfig(scheduler: Scheduler, postExecutionThread: PostExecutionThread, repo: AppConfigSource) :
    BaseInteractor<AppConfigSource>(scheduler, postExecutionThread, repo) {

    fun getAppConfig(callback: (Config?, Throwable?) -> Unit) = execute(object : FlowableFactory<AppConfigSource, Config> {
        override fun create(repo: AppConfigSource): Flowable<Config> = repo.getAppConfig()
    }, callback)

    fun observeAppConfig(callback: (Config?, Throwable?) -> Unit) = execute(object : FlowableFactory<AppConfigSource, Config> {
        override fun create(repo: AppConfigSource): Flowable<Config> = repo.observeAppConfig()
    }, callback)
}
