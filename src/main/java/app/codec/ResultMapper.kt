package app.codec

import errors.RestrictedException
import exceptions.StorageException
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import logging.Logger
import java.util.concurrent.TimeUnit

/**
 * The retry rule of the media resolvers: a restricted or excluded page fails at once; other errors
 * are tried again after count seconds, twice, then the error stands.
 */
object ResultMapper : Function<Pair<Int, Throwable>, Flowable<Long>> {
    override fun apply(attempt: Pair<Int, Throwable>): Flowable<Long> {
        val (count, error) = attempt
        return if (error !is RestrictedException && error !is StorageException && count <= 1) {
            Logger.debug("Media resolver retry $count")
            Logger.error(error)
            Flowable.timer(count.toLong(), TimeUnit.SECONDS)
        } else {
            Flowable.error(error)
        }
    }
}
