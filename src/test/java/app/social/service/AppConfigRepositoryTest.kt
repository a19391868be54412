/*
 * Checks the config update end to end: TestGraph's holder fetches the config from the local
 * server, decrypted fields land in AppConfigHolder.config, and a copy is written to configs.json.
 * With the server stopped, a second update must read that copy and still report the failed fetch.
 */
package app.social.service

import app.download.provider.AppConfigHolder
import com.code.domain.app.model.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppConfigRepositoryTest {
    private val graph = TestGraph()
    private val server = graph.server

    @After
    fun tearDown() = server.stop()

    @Test
    fun theServersConfigIsDecryptedKeptAndReadBackWhenOffline() {
        graph.updateConfig()
        val config = AppConfigHolder.config
        assertEquals(7, config.versionCode)
        // Fields the server encrypted under the native stand-in's key come back decoded.
        assertEquals("${server.url}/pinterest.com/pin/%s/", config.pinterestSelector!!.pattern!!.patDirUrl)
        assertTrue(config.tumblrSelector!!.rlgnInfo!!.dataWw)
        assertTrue(File(graph.context.filesDir, "configs.json").exists())

        server.stop()
        // Resetting to a default AppConfig means versionCode 7 below can only come from the saved
        // file, not from the value already in memory.
        AppConfigHolder.config = AppConfig()
        val error = graph.updateConfig()
        // The saved copy is read; the config server cannot be reached.
        assertEquals(7, AppConfigHolder.config.versionCode)
        assertTrue(error != null)
    }
}
