/*
 * Each call gets either one url or a JSON list of results. A url is typed by the page event named
 * in type and, for resource loads, by its file extension: mp4 becomes one video, m3u8 is
 * downloaded and split into its variant streams, and anything else becomes a plain result. The
 * shared foundResources ref records whether any call saw a valid url and decides what the last
 * call emits. parseVariants uses resolver.resolveUrl to make the variant lines absolute.
 */
package app.media.extract

import android.util.Patterns
import android.webkit.URLUtil
import com.code.data.model.webview.WebViewResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import okio.buffer
import okio.sink
import okio.source
import timber.log.Timber
import app.adblock.PageEvent

/**
 * Handles each url or json result reported by the web view scrapper and emits the media found in it.
 * The call flagged as last also reports the end of the results.
 */
internal class WebViewScrapeCallback2(
  private val foundResources: Ref.BooleanRef,
  private val resolver: MediaUrlResolver,
  private val resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit,
) : Lambda<Unit>(4),
  Function4<String, String, String?, Boolean, Unit> {

  override operator fun invoke(
    url: String,
    anonymous: String,
    type: String?,
    last: Boolean,
  ) {
    // Patterns.WEB_URL picks the branch: a string that matches is a media url, and anything else
    // is parsed as a JSON array.
    if (Patterns.WEB_URL.matcher(url).matches()) {
      // The flag is set before any result is built, so a manifest that yields no variants still
      // counts as found.
      foundResources.element = true
      // type is compared case-insensitively with each PageEvent's title or enum name. A null type
      // or no match leaves pageEvent null, and the url becomes a single result.
      val pageEvent = type?.run {
        enumValues<PageEvent>().firstOrNull { pageEvent ->
          pageEvent.title.equals(this, ignoreCase = true) ||
            pageEvent.name.equals(this, ignoreCase = true)
        }
      }
      val fileName = URLUtil.guessFileName(url, null, null)
      // when implicitly resolving url, try to see if it is the manifest
      var result = if (pageEvent == PageEvent.LOAD_RESOURCE && fileName != null) {
        // Example: a url ending in clip.mp4 becomes one video result titled clip.mp4, with no
        // network request.
        when (File(fileName).extension) {
          "mp4" -> {
            val webViewResult = WebViewResult()
            webViewResult.url = url
            webViewResult.setVideo()
            webViewResult.title = fileName
            listOf(webViewResult)
          }
          "m3u8" -> {
            try {
            val urlConnection = URL(url).openStream()

            // The whole manifest body is read into memory and decoded as UTF-8 before it is
            // parsed.
            val manifest = urlConnection.source().buffer().use { source ->
              val bos = ByteArrayOutputStream()
              bos.sink().buffer().use { it.writeAll(source) }
              String(bos.toByteArray(), Charsets.UTF_8)
            }
            val manifestResults = parseVariants(url, manifest)
            // A manifest with no BANDWIDTH text gives the url itself as the one result, and so
            // does any exception raised while reading or parsing.
            if (manifestResults.first) {
              manifestResults.second
            } else {
              singleResult(url)
            }
            } catch (e: Exception) {
              Timber.d(e)
              singleResult(url)
            }
          }
          else -> {
            singleResult(url)
          }
        }
      } else {
        singleResult(url)
      }
      if (result.isNotEmpty()) {
        result.forEach {
          resultEmitter(it, null, false)
        }
      }
    } else {
      // Each entry counts as found and is emitted only when its url is non-empty and matches
      // WEB_URL.
      val listResult = resolver.dataUtils.fromJson<List<WebViewResult>>(
        url,
        WebViewResultListToken2().type,
      )
      listResult?.let {
        for (webViewResult in listResult) {
          try {
            if (webViewResult.url.isNotEmpty() && Patterns.WEB_URL.matcher(webViewResult.url).matches()) {
              foundResources.element = true
              resultEmitter(webViewResult, null, false)
            }
          } catch (e: Throwable) {
            Timber.d(e)
          }
        }
      }
    }
    // Only the call flagged last ends the stream: with an IllegalStateException if foundResources
    // is still false, otherwise with a null result and a null error.
    if (last) {
      if (!foundResources.element) {
        // If emitting that error throws, the thrown error is emitted as final instead.
        try {
          resultEmitter(null, IllegalStateException("Twitter could not find media file"), true)
        } catch (e: Throwable) {
          resultEmitter(null, e, true)
        }
      } else {
        resultEmitter(null, null, true)
      }
    }
  }

  /**
   * Fallback result holding the raw url, titled with its guessed file name and without the
   * setVideo call that the mp4 branch makes.
   */
  private fun singleResult(url: String): List<WebViewResult> {
    val webViewResult = WebViewResult()
    webViewResult.url = url
    webViewResult.title = URLUtil.guessFileName(webViewResult.url, null, null)
    return listOf(webViewResult)
  }

  /**
   * Returns true with the variant list when the manifest contains BANDWIDTH, and false with an
   * empty list otherwise. The list can be empty even with true, when no stream line has a line
   * after it.
   */
  private fun parseVariants(
    mainManifestUrl: String,
    manifest: String,
  ): Pair<Boolean, List<WebViewResult>> = run {
    if (manifest.contains("BANDWIDTH")) {
      val manifestUrl = URL(mainManifestUrl)
      val lines = manifest.lines()
      val results = mutableListOf<WebViewResult>()
      for (i in lines.indices) {
        val line = lines[i]
        // The i + 1 < lines.size check keeps the read of the following url line in range.
        if (line.contains("BANDWIDTH") && i + 1 < lines.size) {
          try {
            val str = "RESOLUTION"
            // Example: for BANDWIDTH=800000,RESOLUTION=640x360,CODECS=x, startIndex lands just
            // past "RESOLUTION=" and endIndex at the next comma, which gives 640x360. With no
            // comma after it, the value runs to the end of the line.
            val startIndex = line.indexOf("$str=") + str.length + 1
            var endIndex = line.indexOf(",", startIndex)
            if (endIndex < 0 || endIndex < startIndex) {
              endIndex = line.length
            }
            // A variant without RESOLUTION (an audio-only one) has none and is no video.
            val resolution = if (line.contains("$str=")) line.substring(startIndex, endIndex) else null
            // the variant url is on the line after its stream info
            val variantManifestUrl = resolver.resolveUrl(lines[i + 1], manifestUrl)
            val variantManifestResult = WebViewResult()
            if (resolution != null) variantManifestResult.setVideo()
            variantManifestResult.resolution = resolution
            variantManifestResult.url = variantManifestUrl.toString()
            // The title is guessed from the resolved variant url, not from the master manifest
            // url.
            variantManifestResult.title = URLUtil.guessFileName(variantManifestResult.url, null, null)
            results += variantManifestResult
          } catch (e: NumberFormatException) {
            Timber.d("NumberFormatException%s", e.message)
          }
        }
      }
      Pair(true, results)
    } else {
      Pair(false, mutableListOf<WebViewResult>())
    }
  }
}
