package app.player

// Double-checked lazy holder; the initializer is dropped once the value has been built.
open class LazyCache<T, A>(creator: ((A) -> T)? = null) {
    @Volatile @JvmField var _value: T? = null
    @Suppress("UNCHECKED_CAST")
    @JvmField var initializer: ((A) -> T)? = creator ?: cachePlayerFactory as (A) -> T

    @Suppress("UNCHECKED_CAST")
    fun get(arg: A): T = _value ?: synchronized(this) {
        var s = _value
        if (s == null) {
            s = initializer!!(arg)
            _value = s
            // Dropping the initializer frees whatever it captured; later calls return _value
            // without ever reaching it.
            initializer = null
        }
        s as T
    }
}
