/*
 * SocialService gets a PinterestDependencies built by MediaServiceFactory and resolves a Tumblr
 * clip link through a RecordingWebView page. The page must load the link unchanged. Its answer is
 * a JSON array whose entries become media in array order, and an entry with only a url still gives
 * an item. Resolving the same link again and answering with the manifest_restricted text makes the
 * stream fail with RestrictedException.
 */
package app.social.service

import app.media.WebViewResultMapper
import app.media.extract.MediaServiceFactory
import app.media.extract.PinterestDependencies
import javax.inject.Provider
import app.media2.StaticTokenSourceB
import app.scrape.RecordingWebView
import errors.RestrictedException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class SocialServiceTest {
    private val graph = TestGraph()
    private val service = SocialService(MediaServiceFactory(Provider { graph.context }, Provider { graph.client }, Provider { graph.mainThread },
        Provider { graph.dataUtils }, Provider { WebViewResultMapper() }, Provider { StaticTokenSourceB() }).get() as PinterestDependencies)

    @After
    fun tearDown() = graph.server.stop()

    @Test
    fun aConfiguredSitesPageGivesItsMediaAndARestrictedPageFailsAtOnce() {
        graph.updateConfig()
        val link = "https://www.tumblr.com/clips/1"
        val media = service.resolve(link).test()
        val page = graph.awaitPage(RecordingWebView.configured.size)
        assertEquals(link, page.lastLoadedUrl)
        // The first entry's title clip.one comes back as clip one; the second entry has no title
        // or isVideo.
        page.answer("""[{"url":"${graph.server.url}/m/v.mp4","title":"clip.one","isVideo":true},{"url":"${graph.server.url}/m/a.jpg"}]""", "FINISHED_LOAD")
        graph.awaitValues(media, 2)
        page.answer("", "COMMIT_VISIBLE")
        graph.await(media).assertComplete()
        assertEquals(listOf("${graph.server.url}/m/v.mp4", "${graph.server.url}/m/a.jpg"), media.values().map { it.mediaUrl })
        assertEquals("clip one", media.values()[0].title)
        assertTrue(media.values()[0].isVideo)

        // A new subscription sets up a new page, and awaitPage with the current count skips the
        // first one.
        val restricted = service.resolve(link).test()
        graph.awaitPage(RecordingWebView.configured.size).answer("manifest_restricted", "FINISHED_LOAD")
        graph.await(restricted).assertError(RestrictedException::class.java)
    }
}
