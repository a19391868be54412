/*
 * Base class for a loader bound to one ad request. Subclasses load into a container, report
 * whether they are loaded, show the ad and release it. Two loaders are equal, and hash the same,
 * exactly when their requests are equal. The waiting load variant throws unless a subclass
 * overrides it.
 */
package app.ads

abstract class AdLoader2 {
    abstract fun getRequest(): AdRequestInfo

    abstract fun load(container: Any, callback: AdCallback?, extras: Map<String, Any?>?)

    open fun loadAndWait(callback: (String?) -> Unit) {
        throw IllegalStateException("This ad source does not implement load and wait")
    }

    abstract fun isLoaded(): Boolean

    abstract fun show()

    abstract fun destroy2()

    final override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else if (other !is AdLoader2) {
            false
        } else getRequest() == other.getRequest()
    }

    final override fun hashCode(): Int {
        return getRequest().hashCode()
    }
}
