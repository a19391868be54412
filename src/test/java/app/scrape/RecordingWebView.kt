package app.scrape

import android.webkit.WebView
import android.webkit.WebViewClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

/**
 * Keeps each WebView that the scrape engine sets up, so that a test can play the page: call its
 * client's callbacks and its DATAPARSER bridge (Robolectric's WebView runs no JavaScript).
 */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @RealObject
    lateinit var view: WebView

    @Implementation
    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        configured += this
    }

    /** The page's parser answers through the DATAPARSER bridge. */
    fun answer(result: String, event: String) {
        val bridge = getJavascriptInterface("DATAPARSER")
        bridge.javaClass.getMethod("onResult", String::class.java, String::class.java).apply { isAccessible = true }
            .invoke(bridge, result, event)
    }

    companion object {
        val configured = ArrayList<RecordingWebView>()

        fun last() = configured.last()
    }
}
