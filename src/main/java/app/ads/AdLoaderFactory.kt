/*
 * Builds a loader from ad settings, or returns null for none.
 */
package app.ads

interface AdLoaderFactory {
    fun create(settings: AdSettings): AdLoader2?
}
