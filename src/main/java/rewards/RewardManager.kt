package rewards

import android.content.Context
import app.executor.PostExecutionThread
import app.usecase.ConnectivityAwareInteractor
import io.reactivex.rxjava3.core.Scheduler
import resolver.MediaResolver

/** A service's interactor: its resolver's work runs on [scheduler], offline runs fail at once. */
class RewardManager(context: Context, scheduler: Scheduler, postExecutionThread: PostExecutionThread, resolver: MediaResolver) :
    ConnectivityAwareInteractor<MediaResolver>(context, scheduler, postExecutionThread, resolver)
