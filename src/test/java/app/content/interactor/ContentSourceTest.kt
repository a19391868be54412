/*
 * Tests how links are matched to services and how sign-in cookies move between the WebView and the
 * HTTP client. The first test loads a config from JSON into AppConfigHolder, then checks which
 * interactor and selector each URL gets. The second test copies a WebView cookie into preferences,
 * reads it back through PreferencesCookieJar, checks domain scoping, and checks that clearSession
 * drops the WebView cookie. RxJava work runs on the trampoline scheduler, so it runs on the
 * calling thread.
 */
package app.content.interactor

import android.content.Context
import android.webkit.CookieManager
import androidx.preference.PreferenceManager
import app.di2.PreferencesCookieJar
import app.download.provider.AppConfigHolder
import app.executor.PostExecutionThread
import app.media2.selectorForUrl
import app.usecase.ConnectivityAwareInteractor
import com.code.domain.app.model.AppConfig
import com.google.gson.Gson
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentSourceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val thread = object : PostExecutionThread {
        override val scheduler = Schedulers.trampoline()
    }

    /**
     * Each call gives a distinct object, and the asserts compare them only by identity.
     */
    private fun interactor() = object : ConnectivityAwareInteractor<String>(context, Schedulers.trampoline(), thread, "") {}

    @Test
    fun eachLinkGoesToItsServicesInteractorAndSelector() {
        // The Pinterest selector's decoded pattern replaces the built-in one.
        val config = Gson().fromJson("""{"ins": {}, "fbs": {}, "pis": {"pat": {"patSupportUrl": ".*(pins\\.example)+.*"}}}""", AppConfig::class.java)
        // The asserts below rely on this static config being the one in use.
        AppConfigHolder.config = config
        val pinterest = interactor()
        val instagram = interactor()
        val source = ContentSourceImpl(context, hashMapOf("pinterest" to pinterest, "instagram" to instagram))

        assertSame(pinterest, source.getInteractor("https://pins.example/pin/1/"))
        // The real Pinterest host gets no interactor under the configured pattern.
        assertNull(source.getInteractor("https://www.pinterest.com/pin/1/"))
        assertSame(instagram, source.getInteractor("https://www.instagram.com/p/abc/"))
        // A Twitch link counts as supported, although no selector is found for it later.
        assertTrue(source.isSupportedUrl("https://www.twitch.tv/videos/1"))
        assertFalse(source.isSupportedUrl("https://site.example/video"))
        assertSame(config.facebookSelector, selectorForUrl(context, config, "https://fb.watch/abc/"))
        assertNull(selectorForUrl(context, config, "https://www.twitch.tv/videos/1"))
    }

    @Test
    fun aWebViewSignInGoesWithTheHttpClientAndAClearedSessionDropsTheScrapeCookies() {
        val cookies = CookieManager.getInstance()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        cookies.setCookie("https://www.site.example/", "sessionid=s1")
        // Passes when any listed URL has a cookie that matches the regex; the first URL has none.
        assertTrue(ContentSource.CookieHelper.hasSignInCookie(listOf("https://other.example/", "https://www.site.example/"), ".*(sessionid=|user_id=).*"))
        ContentSource.CookieHelper.saveSignInCookies(preferences, listOf("https://www.site.example/"), ".*(sessionid=|user_id=).*")
        val sent = PreferencesCookieJar(preferences).loadForRequest("https://www.site.example/api".toHttpUrl())
        // The jar sends the saved sign-in cookie back for a request to the same host.
        assertEquals(listOf("sessionid=s1"), sent.map { "${it.name}=${it.value}" })

        // A cookie for the parent domain also goes to the other subdomains; a host-only one does not.
        val login = "https://www.site.example/login".toHttpUrl()
        PreferencesCookieJar(preferences).saveFromResponse(login, listOf(Cookie.parse(login, "sid=1; Domain=site.example")!!, Cookie.parse(login, "h=2")!!))
        val other = PreferencesCookieJar(preferences).loadForRequest("https://m.site.example/api".toHttpUrl())
        assertEquals(listOf("sid=1"), other.map { "${it.name}=${it.value}" })

        // After clearSession, the WebView no longer holds the session value for that URL.
        ContentSourceImpl(context).clearSession("https://www.site.example/")
        assertFalse(cookies.getCookie("https://www.site.example/").orEmpty().contains("s1"))
    }
}
