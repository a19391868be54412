package permissions

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer

/** Each item of the stream it transforms asks for [permissions]; the answers come out as Booleans. */
class PermissionRequester(
    private val callbacks: PermissionCallbacks,
    private val permissions: Array<String>
) : ObservableTransformer<Any, Boolean> {

    fun transform(trigger: Observable<Any>): Observable<Boolean> = trigger.flatMap { callbacks.request(permissions) }

    override fun apply(upstream: Observable<Any>): ObservableSource<Boolean> = transform(upstream)
}
