package app.codec

import io.reactivex.rxjava3.functions.BiFunction

/**
 * Pairs each error of a failing stream with its retry count (count first), for [ResultMapper].
 */
object ResultCombiner : BiFunction<Throwable, Int, Pair<Int, Throwable>> {
    /** The retry counts: the third error is final. */
    @JvmStatic
    fun attempts() = io.reactivex.rxjava3.core.Flowable.range(0, 3)

    override fun apply(error: Throwable, count: Int) = Pair(count, error)
}
