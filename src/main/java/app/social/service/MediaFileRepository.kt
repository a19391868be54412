/*
 * Turns a media URL into a MediaFile by scraping it through a WebView-based scraper. getMediaFile
 * takes the Facebook selector from the global app config or from a built-in encrypted one, and
 * decrypts its fields into an AppConfig2. Those settings feed a WebViewScrapper and a
 * FacebookWebViewCallback that emit WebViewResults. Each result is rewritten through the
 * selector's regex replacements, stripped of byte-range query parameters and copied into a
 * MediaFile. Failures re-subscribe under a retry policy, and cancellation runs a listener that
 * holds the scraper.
 */
package app.social.service

import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import app.config.AppConfig2
import app.download.provider.AppConfigHolder
import android.net.Uri
import app.codec.AdLoadListener
import app.codec.ResultCombiner
import app.codec.ResultMapper
import app.emitter.ScrapeCallbackAdapter
import com.code.app.downloader.model.Dimensions
import com.code.data.model.webview.WebViewResult
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.functions.Function
import app.scrape.WebViewScrapper
import app.source.MediaFileSource
import kotlin.jvm.internal.Ref.BooleanRef as HlsCacheDirs
import app.media.extract.FacebookWebViewCallback
import app.media.extract.ScraperDeps
import app.media.extract.StringListToken
import app.media.extract.StringMapToken
import io.reactivex.rxjava3.core.Flowable as MediaSingle
import java.lang.reflect.Type

class MediaFileRepository(val dataStore: ScraperDeps) : MediaFileSource {

    override fun getMediaFile(mediaUrl: String): MediaSingle<MediaFile> {
        // A selector present in the config is used as is; only a null one falls back to the
        // built-in values below.
        var contentSelector = AppConfigHolder.appConfig.facebookSelector
        if (contentSelector == null) {
            contentSelector = ContentSelector()
            contentSelector.parser = "SDiaLyxHi0xDk/zab/RoQcBFRLeyLqtAcXKhqZ4nPircav7IDxQR8b5EAGhIxF8NkeF8+7OmX7a6jQ/sqijtIiG0CUAYrpwEahk4yxIMpRI6QbJcsoKHtQCevRCvqFf259pTwCmnDsNxWMTrhLLAa/0OiDdV6u5dxmphBeOlefKWUYOOtZiUwB4mqd4mLWblBw2FrAXFO1LHZwSapQa9LCiVvN4TOofbc8SYaJQgRnw2DjIhnX15BQ0x0ohW6PQO2In/BqdBa6n6QXk6YGtKeWexudLkjBk7j9Tk9gqjaxrJ78bLLK+PtI2eVD7XCLvXB17HIsXdvfG3iIuknC74EzKhXfKENKg3J56H5ezf06ssCTC3j+A/s/pkIJeUQL15ko6Dy1uow+5y5fDUNKQSGwK6arVBv0BW3LzgUqW1lvFbdwtyU+ltaiDYMfSfpM9yeYaqoM5iHitJOIRj284ZMp0hnhqhFgnDiNAS8xN94WeXlTD0IW0Ik828sOnLwB40OKIvz89IABpi98mzoTlc1c6LrC+LCRy+LwpWM5Q4j5HUhyXPJpqyWwRSGU2rmo+0bpaX22MQgjFm87aBK51Fu72IvehAJZvYc3K9GUJZJo/+mRn6cvP7P8X8WFpZ3dCnVmv7Ui/rwcrsdM+BQ2j6rY84zxxjP0gobmcYaENsdOR+WS+QN2K3Vl4KtDh5E9k7m9LW35axHKU0/rWHbSpW2oAMu3cOa6bgQq53diLwmyOXXISdgVb6QvFaQx4oX5HfwnqeKC3DLSu8uFW6S+hiJ5hTLqn1O+x0FyemWUSakmtN7Rc2DwQtjgDjbGMk/hvl2nJbEsBYRhhWpfVGBEjnHUJfgEsXq3HEwRxpG1dfuOGygW3E/v+LoDb6yT4JTmxrYcokh/81HRYQPkCZA6Al5pGf+3us3ydJ2aqAyXne+T0R1hMezuR8VsGj2E46SasnNQ7Nr9naGZn55NV8mfcizK2wIj+pFdkPsljBAngoyucYIvebHl6k478njVo5KyLHb+KqYlqSe9JlQ+OvPvhhFN+4+4Wy+RSZYrMAk8CdTixEihmubCga8kV5lA2Yc2fzbe2rQWpA9SMxa9z6s5SVuPb1Dk+oup7KbL5Yrvq1Wj3ELsCTiwMj04u6UUa1mnDHvrwGC+TiHMlehjBWgB+FUQkG9pvRnSTNMs2h7//A55w7dG4k8qyhN+WO3t5n9j8w"
            contentSelector.webSelector = "OtM92NQvoQoO6kYQ4IePo+3jW+wLvcLqP/NM2sU4qDaGEkN9Lv3Wdv9rzl9dtl/jeL+KEQqft86Gx0TA51dF5XQ+4o/bpsZhTS2iQPr1wywHUpqnxfYUmuNRGEMmgjmsYW4/k63sY6AdqC5VVMcFmMp0zP1l/m/ngTT+UYnYYP7sgD/m928bL+WcYHIOMKhH7Ho0q/33dfAA3puBAnHL0X4kFMQTqzx0TlOoQGJcutMod0AIISUQfhh5j8adj12MM5W2uZULMsCYTxsDCkzrFTbutpe1rOdPRi/JIkYFX6N2sWF3DhM31iniBa8fe2KEG5f74BKuldGKLN7dOvVUA18w1W6OAJrBxND6enBiW30hjw05vG7yt6jCGWDeioHAnnnl50PD/aUp2ITQA0qQ5wuCcb0QGdVAndLGezU8onvDOuMT8NcYkyjl8CYpM1XPBdXRvpl+dx0/BiMRUQSVp3UKAwua0vN4l/KFHvTCfqq4AwrdK030d68L0OUG4S7iQyuwkXAo85uGUZ6cL8iixaBixCBmDYI47e6nwo/QQkem6I9NRado9RX/d/udKSclH3g06HJp83YpHDnCLoO37Jd0pAplndM04e/hidNQVmzQxGaMUUtjk4SL2xSh+36dSmG8YAzU0Jp8nwol7/ib0qUxalAevSTAT8OTqilCFVwkSvVYHPD16KJk+Hp9yAeydSy91V6A75ZoM8SebpdCkkbe9VPBUb2cSKYy4Zmx3zFa8Wo1/mVnthL+13mRA4/LGAyIVXDpVhV18FjOHRRvgkua2v85Gm8zd8phU7ivMu7KRgionmIrx7gM2sKlB9vu2YONK/WZBzpNLltevRZDerchHxOIk0TU0U70Vy4LmHS+huoVFrpf5BxRyYaG0kSupXKivYJS5jZfDxkcp1S9hBm9k/8lcKNPgpwDnVAZZVEDJMhU2gE3E947X1XrGBxAVXY45LxWYiJBJ5hrpEEyTdysJT31bj2wExO4PFB+U1PEt2uFevDrgCNLO172Fl+qag732rg7CoHjaQdz/Mr/o+rThvwXrP1D3nERBFkKElGMTsCMLF3CF0OMusGKZZVLluNk8fxapRKB2cWg+AY3LiKnjJ2Qo+aykPxSfzHwJ4Cb/iwsFFi+bo+hrOWjSrFMjeu6DnIxL874vMEHHOQq2BpvY+hk2HrlGTU0U5Ih2UxEaZu63i4EKL+rmbqOb2C994hQiu5pl7aJK+yKzrOqCV7VrGJURE6fcV3U+g0n03notgh8n4IqarJClYbRoVMYpwJqU5gSWC17pGc3QqwL7tNsCm2EqnCsrh10jE7iz0S4tfrwNj5u7dLlci+rEfCX17x+50itlw+oFXncbxHHHvPJ86AoTukZNcdMgNkE/LnMjYGt08/aJ5RFHczNMWMfKqDIbBoMpF579tNyxcBhO8rzo6IpuLSAjmV7KF90Sdyak9wEP8H8ZW3IfyO0CFwMKeZ6aNys3nfCFfjJUKjEPZJRzz+W67o4/WWD3Y6SZkiLwrdcobPzcmY0ZhO7iW1/rIFJEBTATDzNYIhlwh352Bh0SdJzZItVIbfnZ6ht1DE3aq6caCOQAktmlTeDquAkQdFQGGsdk/9SGVH/vs6glanbOKsuTOEy+BR7TU2cI4loh9gr4xlPas1CDug1zzWqAPGz1bzWMkJsnRTyaz2ujsFqY4UcyRUMIIKj2WnksYHPePt6st7yoLzDkHNdhMmsFlfZZsEbESBYh09xDGUvKC4i4u4N0Prd3v/zwBfbZ29igwOZUg5mrMIQis+PoMA6zsGKijmCcxaFl6MdLTlm3R0gA+kmq2TBbD5zM2jIsGzqJbVtlXHu0gu3lkNI1fZ2bVAfArLgfFU05JfJVYtPhjNUP8XbQ27VXgaXnLOgd2xbycsmS3ZZLO+HBy/yaM9DXnoL6j7m5WOOh3Wrp9n+lsHmAZ5vJm0j94lnddtUsxW9fPKip+L6/M4Z/6e+tOVvkuTbYKMMZ9PdihFkCK+8/a/GkVfwbgUGpOEVRJUbzQVtTEhHCi+nOmWBBwSCoOeuY7z/R45LgSCEZApnkV/k5CcwTZ8nHlexwGORN6rBQxYyHFvYackR9mRd5Byz6s39WQkSsgYCFTmm8Dz0roRLrsaMf8Q3TtGp5Ktv4k7vF/42o1+WWuL4rgy5mr5BTDURqHDjmDl+qGzpnG5u2LKF2MCTkZ/kFtqcDi5dCLndIczZm5p6n0fAhffMHVTNoqiVrPM6/Ypo8ROyBGF5hzCaG74gapgZHJd2fY74Ud8/RAIW9VdWdOdvO5PgFWDQVSE1Mq7j71DLkjekg9DL8Mb/4poO0+5KAUVA3F3wjVTOLMTru8iuRPfHpNcGdxeG6JcPc+Os+iC9Ck1O4rul+BwNpvtpHL3XT0dZTJQLVPIZopb7kINnWWnP6idmAzZLfzTWl4M3CQiihnSa7wFpd5iymYTr6NCqg+zWp74DpJumH1zax2+AWz8egrZ/xd+lmLbqyxhrfGSfwb5/d11AiKcoO2Myot32UnZDxxKq0VpZr2bSPLl63yCvlwNg/k2buJhovfknWWe4YByk7TnaINqEtpnDBKPOJpIkaOstnKZ5yewSVNcuTrXKPLir2sz9u9GEz5ctzYXMuiLpxLOaYUAtVjcjt5vtTaI0DlKbLnzFFtXNDd935Z0BHxeeX6puliLTtUNT2K6aLwkrGzpk0K0HTtxwG98BZ3kejwJd4lGhV+Ffi0M1la0wREMela19y+zbfiirCz7H8PRuvwlANftyWHA8QctscFHA3QJeMmdX3Rk0fAjfax2ntYIJZxDJLC/rpR7mYZqdAdTDFDzRecX+74P19L4M860KUJImEYhqoFAAG/+3aFw9oU0f/cFpbnadmlKjHbI3IYgPXBlJ2HbVWw=="
            contentSelector.wrapper = ""
            contentSelector.customView = ""
            contentSelector.disableAds()
            // The fallback turns this flag on, and it reaches remoteFlagEnabled further down.
            contentSelector.useUAPC = true
        }
        val appConfig2 = AppConfig2()
        EncryptUtils.AesCipher.decryptDefault(contentSelector.parser)
        // Each text field of the selector passes through AesCipher.decryptDefault before use; the
        // web selector's plain text becomes appId.
        appConfig2.appId = EncryptUtils.AesCipher.decryptDefault(contentSelector.webSelector)
        val json = this.dataStore.dataUtils
        val s = EncryptUtils.AesCipher.decryptDefault(contentSelector.wrapper)
        val type: Type = StringListToken().type
        // The decrypted wrapper is parsed with the token's generic type as a list of strings; a
        // null parse becomes an empty list so the scraper always gets a list.
        appConfig2.pendingEvents = (json.fromJson(s, type) as ArrayList<String>?) ?: ArrayList()
        val str = EncryptUtils.AesCipher.decryptDefault(contentSelector.customView)
        val type2: Type = StringMapToken().type
        // The customView field is parsed the same way as a string-to-string map, and its entries
        // drive the regex rewriting of every result URL.
        appConfig2.stringSettings = (json.fromJson(str, type2) as HashMap<String, String>?) ?: HashMap()
        appConfig2.remoteFlagEnabled = contentSelector.isUseUAPC
        // isAllowAds is stored as isDebug, and further down videoAutoPlayOption is stored as
        // consentGranted; the two delays copy straight across.
        appConfig2.isDebug = contentSelector.isAllowAds
        appConfig2.lastSyncTime = contentSelector.wsDelay
        appConfig2.sessionStart = contentSelector.wsJnDelay
        appConfig2.consentGranted = contentSelector.videoAutoPlayOption
        // The scraper, built from the decrypted string list, is handed to both the callback and
        // the cancel listener, so both share one instance.
        val obj = WebViewScrapper(appConfig2.pendingEvents)
        // A fresh mutable boolean holder for each call, shared with the callback; like the other
        // objects here, it is created outside the Flowable and so persists across retries.
        val hlsCacheDirs = HlsCacheDirs()
        val obj2 = FacebookWebViewCallback(this.dataStore, obj, mediaUrl, appConfig2, hlsCacheDirs)
        // Each subscription, including each retry, runs the adapter anew; LATEST keeps only the
        // newest result if downstream lags.
        val contentScraper = MediaSingle.create(ScrapeCallbackAdapter(obj2, 8), BackpressureStrategy.LATEST)
        val obj3 = Function<WebViewResult, MediaFile> { result ->
            // The selector's replacements, then the address without its byte-range parameters.
            var url = result.url
            // Keys are regex patterns, each applied to the previous output in the HashMap's
            // iteration order, which is unspecified; a key that matches nothing leaves the URL
            // unchanged.
            for ((key, value) in appConfig2.stringSettings) url = Regex(key).replace(url, value)
            val uri = Uri.parse(url)
            // Rebuilds the query from scratch: for ?a=1&bytestart=0&byteend=99 only a=1 is
            // re-added, and a repeated name keeps just its first value because getQueryParameter
            // returns one.
            val builder = uri.buildUpon().clearQuery()
            (uri.queryParameterNames - setOf("bytestart", "byteend")).forEach { builder.appendQueryParameter(it, uri.getQueryParameter(it)) }
            MediaFile.fromUrl(builder.build().toString(), result.thumb).apply {
                // Dots become spaces, so clip.final reads as clip final; a null title gives an
                // empty string.
                title = result.title?.replace(".", " ") ?: ""
                isVideo = result.isVideo
                isAudio = result.isAudio
                description = result.description
                resolution = result.resolution
                // Dimensions stay unset unless both sides are nonzero, so a 0 by 720 result keeps
                // the default.
                if (result.width != 0 && result.height != 0) dimensions = Dimensions(result.width, result.height)
            }
        }
        val obj4 = AdLoadListener(obj, 8)
        // doOnCancel fires the listener when downstream cancels, and subscribeOn starts the
        // subscription, and so the adapter, on the data store's scheduler.
        val media = contentScraper.map(obj3).doOnCancel(obj4).subscribeOn(this.dataStore.schedulers.scheduler)
        // Each upstream error is zipped with the next value of ResultCombiner.attempts() and then
        // flatMapped by ResultMapper. Per retryWhen, an emission from this handler re-subscribes,
        // while its completion or error ends the stream.
        val newScrapedMediaFile2 = Function<MediaSingle<Throwable>, MediaSingle<Long>> { it.zipWith(ResultCombiner.attempts(), ResultCombiner).flatMap(ResultMapper) }
        // retryWhen sits after subscribeOn, so every retry subscribes again on the same scheduler.
        return media.retryWhen(newScrapedMediaFile2)
    }

}
