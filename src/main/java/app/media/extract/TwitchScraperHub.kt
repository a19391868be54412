/*
 * Holds what the Twitch steps share, such as the WebView result mapper and post-execution thread
 * used by PromoMapper. It also holds one mutable token slot and helpers for the selector and the
 * user agent.
 */
package app.media.extract

import android.content.Context
import android.os.Build
import app.download.provider.AppConfigHolder
import app.download.provider.DataUtils
import app.executor.PostExecutionThread
import app.media.WebViewResultMapper
import app.media2.AppFlavor
import app.media2.TwitchAuthApi
import app.media2.TwitchVideoApi
import com.code.data.model.twitch.TwitchToken
import com.code.domain.app.model.ContentSelector
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/**
 * What the Twitch resolver shares between its steps: the APIs, the app token once fetched, and
 * the Twitch selector of the config.
 */
class TwitchScraperHub(
    @JvmField val context: Context,
    @JvmField val postExecutionThread: PostExecutionThread,
    @JvmField val dataUtils: DataUtils,
    @JvmField val webViewResultMapper: WebViewResultMapper,
    @JvmField val twitchOauthService: TwitchAuthApi,
    @JvmField val twitchApiService: TwitchVideoApi,
    @JvmField val flavor: AppFlavor,
) {
    /**
     * Null until a step stores the fetched app token, and readable as a plain field from Java.
     */
    @JvmField
    var twitchToken: TwitchToken? = null

    /**
     * Read from AppConfigHolder on every call, so a changed config shows up at the next call; with
     * no Twitch selector it gives an empty one.
     */
    fun getContentSelector(): ContentSelector = AppConfigHolder.config.twitchSelector ?: ContentSelector()

    /**
     * useUAPC selects the desktop user-agent string.
     */
    fun getUserAgent(selector: ContentSelector): String = if (selector.useUAPC) {
        context.getString(R.string.user_agent_string_pc)
    } else {
        // The mobile string is formatted with this device's OS release, model and build display
        // values.
        context.getString(R.string.user_agent_string, Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY)
    }
}
