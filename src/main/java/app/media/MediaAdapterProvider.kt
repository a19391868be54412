package app.media

/** Picks the page maker for an item. */
internal interface MediaAdapterProvider<T> {
    fun adapterFor(item: T): MediaAdapter<T>
}
