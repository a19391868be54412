/*
 * Resolves an Instagram post URL to a MediaFile in one of two ways, chosen from the config's
 * Instagram selector. When the selector's rlgnInfo has dataWw set, it decrypts the selector fields
 * into an AppConfig2 and scrapes the page in a WebViewScrapper, then maps the WebViewResult to a
 * MediaFile and retries on errors. Otherwise it pulls the post short code out of the URL with a
 * regex and calls the service's fetchMedia API. Only the web view route checks connectivity, and
 * it throws right away instead of returning an error stream.
 */
package app.social.service

import android.os.Build
import app.codec.AdLoadListener
import app.codec.ResultCombiner
import app.codec.ResultMapper
import app.emitter.ScrapeCallbackAdapter
import io.reactivex.rxjava3.core.BackpressureStrategy
import codec.MapToMedia
import com.code.data.model.webview.WebViewResult
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import com.google.gson.reflect.TypeToken
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.config.AppConfig2
import app.exception.NetworkException
import app.media.extract.MediaRepository
import app.media.extract.WebViewScrapeAction2
import logging.Logger
import network.NetworkUtils
import app.download.provider.AppConfigHolder
import io.reactivex.rxjava3.core.Flowable as MediaSingle
import kotlin.text.MatchResult as MatchResultImpl
import kotlin.text.Regex as RegexReplacer
import resolver.MediaResolver
import kotlin.jvm.internal.Ref.ObjectRef as ResultSubject
import app.scrape.WebViewScrapper
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

class InstagramService(private val dataStore: MediaRepository) : MediaResolver {

    override fun resolve(mediaUrl: String): MediaSingle<MediaFile> {
        // The config is read on every call, so a changed config takes effect on the next resolve.
        val config = AppConfigHolder.config
        // Falls back to a built-in selector when the config has none
        val appConfig = config.instagramSelector ?: ContentSelector().apply {
            parser = ""
            // This value is kept encrypted and is only decrypted, into appId, on the web view
            // route.
            webSelector = "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG5zgGbZxw++PPCHzFdtxkZdPyLqexIbFaZhUCixHyA1n5aAALphrVIOKK5EQw77nYiWMLIJ4AtoVXIaGKId9vBTCpyUEyqnS0YmC3z1DCbasdlNOS5bz4rlWhuIUNwKDjWAQj5LJmVhrDXaRPk03BoTbUIVnyG8T/XuCBCwVOjWy1QoID9S1+OWlBwM3YxITrdZDKs5hS9dusw4xCXfXoyliscBJV86zSS9OZqOmEx210Drvmhy0zshZ1fB0na1wQ4HmeW+eyLTiTOqjexzgviDu7qVsTQpSkxzbcyTtG6CqUR6wW6rDvmATZYmvaIXGfFI6R8bgqfcX3KxxBphkUjUlZTgtsp22NgNnBocoG2ZuthN9TtGHgAJ0uEPIy5bKPy9VmHvRzsI8XBoYygCrurLqbopVUZOtyNeGRZIV1jCsP37axpMkvnHuE/5/fijIkF97Ozsrdykd+Ctjn8hFYwYMghRkSN64NIUJEXWMVkwQeROWePcYIES+2H4jyyB1TD30nr08+EaoEy3fb0rs7x6d+GpG2IacycNApdEUaAo1I789WWon9HWub5K/x8ee5Ue6FSUUocHt5++p70ysXoOzw0OP5eOzuWRoSPzYZjMzSUcKQGDzJgpu8xQFyIKeqqflbb+9Jru0l47Ocpm3dqNowZ2WO+MBUXcAbWU5/QCcealoSadF+tGdXFWeX5Wn6LyvGIl0Fv+MIjrsD/bIhbmZMD6cgg6BCakCqETa/1wZqLFrRrogMiC26/Jb+Ix8BZkw8Naci49+NDAeAHUiRUq+hASmgXAbHmtJ37dSksrxNtVucM/1c16aLyJ+3dhdmIJGdNnFyniolBjs5IEeOeuYIIZxlKDPwJPYa2BtA7OVfY5Y69NOUJ7N5HBsxovISLN53Br3ulB8vp3DgNlrhM0y3vqJaGAOreryb3XiwA7+I3hME/CsZUtjhGrSktxa25fDNRs8kUrc4mPRfDykxpYy8ISUnEiwJNPuAhZG8uLu1HKhndEcHyMRcXZtlo0wKDpTKecYQc7T2mCzSB4g07bO38fKRO0C66n6Y3fILxcr9QMNibyuDnEshBknhFlT6YsV8zT+wCWnMgCI8c2VPibXXviybna2RK/fZONbnfx3yKCqJXnVqvjkt9yryGfASYSIipd9dziF75a/pWv2iXVzAXxOBDFojwv0yYRMPCNLpUgbWaTshlRnc3HtCM/v569DXsDS5UHxNebAvJLAah9vrAdHdDqEfcFyM6r5KQ1B9kSVzPzIwOvBQ+tBHs+N4xdKBmLCG9jy+sW9TTk/K4RJrPELGoXHANNEjlkgN5IDXZdjKTES5Ge0VU7e9xdJdJMIi+5+F01uWoRoXrcoA3nqinkTc57dzQZzZzVhJeRA0wSq+C3CXbyj5Z4oP/IMIQMBDDDioJiE9dA578hTMHA168Oz8N3QliUEExWi6QUc0zo1CuIl+pB93trJnDCe3cH8k8oTRghs7zO4jEkbu12ifSXsboIIWr60hoj/86SaImZ7uIsuHh5VSCXsOrTlDdMf5RXHl7URqkS6+4L6MFtnwi0jXKvAcrquoZfFjX8V/gIvI/hlbsH3HH2zhcK9OaJGDh3RXegm8kgqu9R/son9utndTX0NR+1YD1Ra7bxTwzF3OPx2AztE72wbGHP50vdi4s1fgDSSqBuNwsgOXRoiuvXcoF69j4u72lll2XAsLJ/XpduZTYEtrNhnR0mVmQKehGL3Xh9IP2q5/y1I0sPeHrDcO6Tkn3bXvDlNcwqCEF7E5xKRhJC4faZWrFey6DhjtBRxRt8XPHzfoEstlnvttHEK4mdvLz0KoqQbPMXS1wzDWqukKzMGg3+0GrQKQgrUUFvoAE114BPwXo0junH6otxaYlbuKPg8oIE339nfWUXKO3tJQvUWqTkDkfVvOKMdCmEp2dYOWIz5ZeaAuc0Y4U/eCzKc2TtuQwUFrr/o5egnJ9LGgiqCYUgPW7qDjntcq2ZlpC/aYSR5bbr0wae4b5FvtqZJeqHb7Gu7LQgPLiSs/oSTCBAPbezdEMDj8zKXjsI9e6PWvH0JedrJcsqteulwIs8UfLXOlvtVTiFcQ3U3fibkTxAheo7Hf976Sc4oP1L8QPD294xm0n1fOefApQ/FU1HSkREQQ7e/+EQLyk1jzkZcw1a3GGP0pv2SL9fLWEDluncoXDiYhlc1BADZ1We5wINOCdJl5gX+8JGtpVtGpaEZV0i+5z9Dl115TBlxy+W2U7z5+hjbICnCIcLsNf6EsooyNSzE1lfqbglmKdSF8TmWAEhLvBDYlhyCTaXuo2FpfYeBkY5vCLYsKfMthdCiqTL6IKu0ITXS0ExYhcS6nykuAw8OOHmBKm66SpjfaOL72pZHTmO2IeEcwMO+coaIjJRyQ0pRxesbw+/eQHv2ZSczYc45C+8/w+ZAV7V8lHjunFjqE7t163JQj8JAFwASX1rZwpJz4qfdi/DJCThjbxRIMEO1K1zw/KcL6/LiaBRtlClpjHd3YdTqRmRjCZzDiQaqs/SH+OQEdP02OM4EYKjU6S8Rm4f+Se19DsGToEVP39cfe+R2TEbYAZkcYGj1jqjpAlGuAl4i2GpNxzB0j5JYrNl8vBqaYbmfmwc6SgqV8MJsyX2xRVlR0Vp7SP1ksLtBL/cVSWL/D5zTlTfFtV4UNo3ivMsqyStSGKD0+zvPg5Zo33fbFbBNpWnb0kMmj5i3qarWpgRrZnybEAF16UFzmNsAQNzm/upXLE7dMUsZ1nOB2sZbW9Hk9Yq3LMQID6ygLeXP5ObJJ9PvEPpOpRZ4/Hh6R4goMS//6y4yEMsM8iYeMqakWTH4fMMAYmAGv62cytNyix7PX+NqS9IxUAb47E9idpYl+l7ILmx27niZWDSe883C3Tjuf5dqQzdbpFabz/+d3ymaRPcLOnUO/yJAydAug9Y9DdiyYUdK20pfm77TRSr4KBXe8wtAtb/wR1EHJpZY41jl5fRlmKY7UX+5I3YXn2T4JLHjK6WyOyXHcBddfs8BAVDw8D0fermyskdW46F4J2kW85hg9wv2UUcgBSzROMTRqgV2rdv1aQD8q/V741mjYZRQHS2Eejjo8VuVFLCDpQQYbWWdjEoEjt/Q5hl/gw7Id+6uQgJ5FlYXGct09tRW2BMsQqTovULBqHINpx9XPcY8iqGYYM2qlbVajPoPG6a9LZB/4Z64YeXyL6oX4Ij/m4SsMMFD3x8oegPn6TwjkekWp8cuWYkgXS3px9yZLMxqr9/At5OElBK2CF97gA4Z76a/1kJ6b3/TrN6a1NNfO15vxQUVKc/RZXFXzj/GWVeKTA9JFxzfY+wlL+Xw+u3F7TX0XrX06VWrPy0+O/6zSMX63keynXugEDFan+z4RQuXuU4Meb2usyCY/0mR8SBSjr5JgkX9wyCP95rZt9we0ILjtxc24SO9eCju0uJkNL9dxifdPyRJNwCdWDMkcdhRtL1mKugpJSVOqRgv1dU7SRcxBNm+S012ykcRlhjjiQOVlxwOlnyBL1Kd544hK8+W0TT7bUMgytA5O9K+MyE+VMuxmexKf10zExm5q/kR5XxR0OaFv3svk7k7qiiIxSx7NmqKTAgRuxxIXOSUGHD89kQyyW7T6y0n8Ii63Ley4+FcbqOsuARCcAAic+4j2L/hJJFdQQ3dX6MTXYF1K+pZMGHsWrqHV5zH0xjD6zkHZtjgM2B+dEOUklQkho9+JItoWSBuNdHeSnC08Y7+RGnuVK0sXR+iN6MaEzEEqCdq6wQlXI7KruUJWfyRj215q9Rm2BFmCqzkSxamIAhOuFhlABpTYYrZ3lAmoPGfvy+P65GHiB2iPDst/ekuGCvMmROiF1wLQycyDK+gm9Ktey0Gifive/t5kkgZIf20s01Wx/4t7hDqEJVsxhn/QHIva0TrdFY4UbV/fN8wkJAiDhj2Z1h2xLcHSa8g8pIvJbmRc1rRKr3yyMgd/pFUh/eguuWQVA1h2R/GQ3nrvsnE49aW9abQV/UGP2RC5v6SWdvOGkYXhb/WPJBJrv7x7Y2xg6lP+mIXpYl2o56+sKcuw0mK/AroEqxwj5ixKO1g+esW22DLNl4mMZD4GMxrd6I+6bm63dqdRapOTNXFucFl5YUxvXJHnh+s80cn8StkIDui+z0AfX9fy9UqMxr45Lu5iGLXC+m1hQhDYr88Ta7JHTIp/G2/vJiZ544aDjdThZ+oHZQ5I32enW/bcbwDn9BYcen18BnWxIBmiKHehuBNn3EEa3In5gF3t3bdrLkVyH0XkDYCFpgkz+CEon0smTbN4WCO6x/OuAkH/mvkq7bbLGnQkkxMuDojR0Sm/bZTOXWaNqQZbD8Ksmr/VHlnSE1daaVFqXIOA6QTEYllV7+SHlkIEUHZTcMc7GNNo5FT6Vz5WNsOKL7+dmjBl+WIE+yDWMoUayuKVGGXkPyddGtreOSCbqTow+c6w=="
            wrapper = ""
            customView = ""
            disableAds()
            // useUAPC is copied into remoteFlagEnabled on the web view route, but the short-code
            // route's user-agent choice reads config.instagramSelector directly and never looks at
            // this fallback.
            useUAPC = false
        }
        // A null rlgnInfo or a false dataWw sends the call to the short-code API route.
        val settings = appConfig.rlgnInfo
        return if (settings != null && settings.dataWw) {
            val wsConfig = AppConfig2().apply {
                EncryptUtils.decryptDefault(appConfig.parser)
                appId = EncryptUtils.decryptDefault(appConfig.webSelector)
                // The decrypted wrapper is parsed as a JSON list of strings, and a null parse
                // result becomes an empty list. The list is what the WebViewScrapper is built
                // from.
                pendingEvents = dataStore.dataUtils.fromJson(EncryptUtils.decryptDefault(appConfig.wrapper), object : TypeToken<List<String>>() {}.type) as ArrayList<String>? ?: ArrayList()
                // customView is decrypted and parsed as a string-to-string map, and a null result
                // becomes an empty map.
                stringSettings = dataStore.dataUtils.fromJson(EncryptUtils.decryptDefault(appConfig.customView), object : TypeToken<HashMap<String, String>>() {}.type) as HashMap<String, String>? ?: HashMap()
                remoteFlagEnabled = appConfig.useUAPC
                isDebug = appConfig.allowAds
                // No defaults are applied to wsDelay or wsJnDelay here, unlike in SocialService,
                // so missing values pass through unchanged.
                lastSyncTime = appConfig.wsDelay
                sessionStart = appConfig.wsJnDelay
                consentGranted = appConfig.videoAutoPlayOption
            }
            // The check runs before any stream is built, so an offline device makes resolve throw
            // to the caller instead of emitting onError.
            if (!NetworkUtils.isConnected(dataStore.context)) {
                throw NetworkException("Network is not connected")
            } else {
                Logger.instance.log("Instagram try using web view")
                val wsJn = WebViewScrapper(wsConfig.pendingEvents)
                // Each call gets its own empty result holder and a done flag that starts false, so
                // concurrent resolves never share scrape state.
                val callback = WebViewScrapeAction2(wsJn, dataStore, mediaUrl, wsConfig, ResultSubject<WebViewResult?>(), AtomicBoolean().apply { set(false) })
                // The scrape action becomes the Flowable source through ScrapeCallbackAdapter, and
                // only the latest result is buffered.
                val scrape = MediaSingle.create(ScrapeCallbackAdapter(callback, 8), BackpressureStrategy.LATEST)
                val converted = scrape.map(AdLoadListener(dataStore.webViewResultMapper, 6) as io.reactivex.rxjava3.functions.Function<WebViewResult, MediaFile>)
                // Cancelling the subscription passes the scrapper to AdLoadListener's cancel
                // action. subscribeOn runs the web view work on the post-execution thread's
                // scheduler.
                val scheduled = converted.doOnCancel(AdLoadListener(wsJn, 8)).subscribeOn(dataStore.postExecutionThread.scheduler)
                // Each error is zipped with the next value from ResultCombiner.attempts(), and
                // ResultMapper decides from that pair whether to resubscribe. The zip ends when
                // either side ends, which ends the retries.
                scheduled.retryWhen { it.zipWith(ResultCombiner.attempts(), ResultCombiner).flatMap(ResultMapper) }
            }
        } else {
            // Group 2 must hold the short code, including in a custom pattern. For example, with
            // the default pattern ".../reel/ABC123/" and ".../p/ABC123?x=1" both yield ABC123,
            // while a URL with nothing after the code fails to match.
            val shortCode = RegexReplacer(config.instagramVideoPattern ?: ".*/(p|tv|reel)/([^/]+)[/\\?].*")
                .find(mediaUrl)
                ?.let { it as MatchResultImpl }
                ?.groups
                ?.let { it.get(2) }
                ?.let { it.value }
            // A URL that does not match yields an error Flowable instead of throwing.
            return if (shortCode != null) {
                // With no configured selector, the comparison with true fails, so the mobile user
                // agent is chosen.
                val userAgent = if (config.instagramSelector?.useUAPC == true) {
                    dataStore.context.getString(R.string.user_agent_string_pc)
                } else {
                    // The mobile user agent is filled in with the Android release, the device
                    // model and the build display id.
                    dataStore.context.getString(R.string.user_agent_string, Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY)
                }
                // The API response is turned into a MediaFile by MapToMedia using the repository's
                // mapper.
                dataStore.service.fetchMedia(shortCode, 1, userAgent).map(MapToMedia(dataStore.mapper, 3))
            } else MediaSingle.error(IllegalArgumentException("Could not parse Instagram media short code $mediaUrl"))
        }
    }
}
