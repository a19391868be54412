/*
 * Forwards every item and error to a ResultCallback and requests without limit. It also acts as a
 * Disposable that cancels its single upstream subscription.
 */
package app.usecase

import io.reactivex.rxjava3.core.FlowableSubscriber
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.exceptions.ProtocolViolationException
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.reactivestreams.Subscription
import java.util.concurrent.atomic.AtomicReference

class CallbackSubscriber<T>(private var callback: ResultCallback<T>?) : FlowableSubscriber<T>, Disposable {
    /**
     * Null before onSubscribe; holds the SubscriptionHelper.CANCELLED marker once disposed.
     */
    private val subscription = AtomicReference<Subscription>()

    override fun onSubscribe(s: Subscription) {
        if (subscription.compareAndSet(null, s)) {
            subscription.get().request(Long.MAX_VALUE)
        } else {
            s.cancel()
            // Subscribing after dispose is silent. Only a genuine second subscription reports a
            // protocol violation.
            if (subscription.get() !== SubscriptionHelper.CANCELLED) {
                val name = CallbackSubscriber::class.java.name
                RxJavaPlugins.onError(ProtocolViolationException("It is not allowed to subscribe with a(n) $name multiple times. Please create a fresh instance of $name and subscribe that to the target source instead."))
            }
        }
    }

    override fun onError(e: Throwable) {
        callback?.onResult(null, e)
    }

    override fun onNext(obj: T) {
        callback?.onResult(obj, null)
    }

    override fun onComplete() {
        // Completion is not passed to the callback, so an empty flow produces no onResult call.
        // Dropping the callback here releases it.
        callback = null
    }

    override fun dispose() {
        SubscriptionHelper.cancel(subscription)
    }

    override fun isDisposed(): Boolean = subscription.get() === SubscriptionHelper.CANCELLED
}
