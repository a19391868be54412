package ads

import app.ads.AdCallback
import app.ads.AdLoader2
import app.ads.AdRequest2
import app.ads.AdRequestInfo
import app.mirevel.TestAdSettings
import app.mirevel.adAssets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdSourceQueueTest {
    private val settings = TestAdSettings()

    /** A loader whose loaded state the test sets; show() (an ad request) is counted. */
    private class Loader(private val request: AdRequestInfo, var loaded: Boolean) : AdLoader2() {
        var requests = 0
        override fun getRequest() = request
        override fun isLoaded() = loaded
        override fun show() { requests++ }
        override fun load(container: Any, callback: AdCallback?, extras: Map<String, Any?>?) {}
        override fun destroy2() {}
    }

    private fun loader(source: String, loaded: Boolean) =
        Loader(AdRequest2(RuntimeEnvironment.getApplication(), adAssets, source, 2), loaded)

    @Test
    fun sourcesKeepTheConfiguredOrderAndTheFirstLoadedOneIsPicked() {
        val queue = AdSourceQueue()
        val admob = loader("admob", false)
        val applovin = loader("applovin", true)
        queue.addLoader(admob)
        queue.addLoader(applovin)
        // An equal request is added once.
        queue.addLoader(loader("admob", true))
        queue.setSourceOrder(listOf("admob", "applovin"))

        assertSame(applovin, queue.resetAndSelect(settings))
        // The source passed over is asked to load.
        assertEquals(1, admob.requests)

        admob.loaded = true
        // create() moves on from the source last picked, from the last one back to the first.
        assertSame(admob, queue.create(settings))
        assertSame(applovin, queue.create(settings))
        assertEquals(listOf(admob, applovin), queue.sources.toList())
    }
}
