/*
 * Holds a thread-safe queue of ad loaders and hands out a loaded one, resuming after the last one
 * returned. create and resetAndSelect both pass a list snapshot of the queue to findAvailable.
 * That method scans forward from a start index, records the hit in currentIndex, and calls show()
 * on each unloaded loader it passes. preloadAndWait works on a caller-supplied list instead,
 * loading entries one at a time until one reports loaded. setSourceOrder replaces the whole queue.
 */
package ads

import app.ads.AdLoader2
import app.ads.AdLoaderFactory
import app.ads.AdSettings
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

class AdSourceQueue : AdLoaderFactory {

    var sources = ConcurrentLinkedQueue<AdLoader2?>()
    /**
     * Index, within a list snapshot of sources, of the loader last returned by findAvailable.
     */
    var currentIndex = 0

    override fun create(adSettings: AdSettings): AdLoader2? {
        // With 3 sources, currentIndex 1 gives 2 and currentIndex 2 gives 0; the scan then runs
        // only to the end of the list and does not wrap back.
        val nextIndex = if (currentIndex + 1 >= sources.size) 0 else currentIndex + 1
        return findAvailable(sources.toList(), nextIndex)
    }

    /**
     * The queue is snapshotted before clearing so every removed loader is still destroyed; a
     * throwing destroy2 is logged and the loop continues.
     */
    fun clear() {
        val adSources = sources.toList()
        sources.clear()
        for (t in adSources) {
            try {
                t?.destroy2()
            } catch (err: Throwable) {
                timber.log.Timber.e(err)
            }
        }
    }

    fun resetAndSelect(adSettings: AdSettings): AdLoader2? {
        currentIndex = 0
        return findAvailable(sources.toList(), currentIndex)
    }

    /**
     * Returns null, leaving currentIndex unchanged, when fromIndex is at or past the list size or
     * no loader from there on is loaded.
     */
    fun findAvailable(adSources: List<AdLoader2?>, fromIndex: Int): AdLoader2? {
        val sourcesCount = adSources.size
        // Return the first loaded source from fromIndex on, calling show() on the ones that aren't loaded
        for (i in fromIndex until sourcesCount) {
            val source = adSources[i]
            if (source?.isLoaded() == true) {
                currentIndex = i
                return source
            }
            source?.show()
        }
        return null
    }

    fun hasReadySource(): Boolean {
        if (sources.isEmpty()) {
            return false
        }
        for (source in sources) {
            if (source != null && source.isLoaded()) {
                return true
            }
        }
        return false
    }

    /**
     * Consumes the given list from its head; null entries are skipped, and each failed load
     * recurses from inside the load callback with the remaining list.
     */
    fun preloadAndWait(sources: LinkedList<AdLoader2?>, callback: (String?) -> Unit) {
        timber.log.Timber.d("Ad source preload and wait with size " + sources.size)
        if (sources.isEmpty()) {
            callback("Ad source is empty")
            return
        }

        val source = if (sources.isEmpty()) null else sources.removeAt(0)
        if (source == null) {
            preloadAndWait(sources, callback)
            return
        }

        source?.let { adSource ->
            timber.log.Timber.d("Ad source preload and wait for ${adSource.getRequest().sourceName}")
            adSource.loadAndWait { error ->
                if (error == null && adSource.isLoaded()) {
                    callback(null)
                } else {
                    timber.log.Timber.d(
                        "Ad source preload and wait error or no reward available ${adSource.getRequest().sourceName}, error $error"
                    )
                    preloadAndWait(sources, callback)
                }
            }
        }
    }


    fun load(adSettings: AdSettings) {
        for (source in sources) {
            source?.show()
        }
    }

    fun addLoader(adSource: AdLoader2) {
        // contains compares by equals, so adding a loader already queued does nothing.
        if (sources.contains(adSource)) return
        sources.add(adSource)
    }

    /**
     * Loaders whose name is not listed are dropped; for example, names [a, b] over queue [b, c, a]
     * give [a, b].
     */
    fun setSourceOrder(orderedSources: List<String>) {
        val orderedList: MutableList<AdLoader2?> = ArrayList<AdLoader2?>()
        for (sourceName in orderedSources) {
            for (source in sources) {
                if (sourceName == source?.getRequest()?.sourceName) {
                    orderedList.add(source)
                }
            }
        }
        sources = ConcurrentLinkedQueue(orderedList)
    }


}
