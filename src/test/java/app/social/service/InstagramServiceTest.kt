/*
 * Drives Instagram links through the real providers. InstagramApiProvider builds the API on
 * TestGraph's client, WebServiceFactory wraps it into a MediaRepository, and InstagramService
 * resolves the links. The first link goes to the API by its short code and maps to a post with one
 * video child. Turning on the sign-in flag in the shared config then sends the next link through a
 * RecordingWebView page, which the test answers by hand.
 */
package app.social.service

import app.di2.InstagramApiProvider
import app.download.provider.AppConfigHolder
import app.media.InstagramMediaMapper
import app.media.WebViewResultMapper
import app.media.extract.MediaRepository
import app.media.extract.WebServiceFactory
import app.media2.InstagramMediaApi
import app.scrape.RecordingWebView
import com.code.domain.app.model.RequireLoginInfo
import com.google.gson.Gson
import db.DelayedExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class InstagramServiceTest {
    private val graph = TestGraph()
    private val api = InstagramApiProvider(DelayedExecutor(), Provider { graph.client }, Provider { Gson() }).get() as InstagramMediaApi
    private val service = InstagramService(WebServiceFactory(Provider { graph.context }, Provider { api }, Provider { InstagramMediaMapper() },
        Provider { graph.mainThread }, Provider { WebViewResultMapper() }, Provider { graph.dataUtils }).get() as MediaRepository)

    @After
    fun tearDown() = graph.server.stop()

    @Test
    fun aPostComesByItsShortCodeOrThroughThePageWhenTheSiteNeedsASignIn() {
        graph.updateConfig()
        // The link carries an igsh query; single() fails unless exactly one post comes back.
        val post = graph.await(service.resolve("https://www.instagram.com/p/ABC123/?igsh=1").test()).values().single()
        assertEquals("a caption", post.title)
        assertEquals("${graph.server.url}/m/a.jpg", post.thumbUrl)
        assertEquals(640, post.dimensions.width)
        val item = post.children!!.single()
        assertEquals("${graph.server.url}/m/v.mp4", item.mediaUrl)
        assertTrue(item.isVideo)
        assertEquals("a.caption", item.untitled)

        // Changes AppConfigHolder.config in place, so it must come after updateConfig, which
        // replaces the config; the flag then holds for the reel link below.
        AppConfigHolder.config.instagramSelector!!.rlgnInfo = Gson().fromJson("""{"rqLgnDtaWw": true}""", RequireLoginInfo::class.java)
        val media = service.resolve("https://www.instagram.com/reel/XYZ/").test()
        // awaitPage takes the current count of configured pages and returns the first page set up
        // past it, which is the page this resolve creates.
        val page = graph.awaitPage(RecordingWebView.configured.size)
        // The value is awaited after the FINISHED_LOAD answer and before COMMIT_VISIBLE is sent,
        // so the media URL is known to come from the first answer.
        page.answer("${graph.server.url}/m/v.mp4", "FINISHED_LOAD")
        graph.awaitValues(media, 1)
        page.answer("", "COMMIT_VISIBLE")
        assertEquals(listOf("${graph.server.url}/m/v.mp4"), graph.await(media).values().map { it.mediaUrl })
    }
}
