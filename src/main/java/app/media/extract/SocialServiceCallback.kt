/*
 * Handles one batch of data reported by a social-service scrape. The data string is first checked
 * for marker texts that map to typed errors, and is otherwise read either as a single media url or
 * as a JSON list of results. Kept results get dots in their titles replaced by spaces and are
 * emitted one by one as non-final. The shared videoInfo ref holds a reference result across calls,
 * and later titled or blob entries update it. The shared foundResources flag records whether any
 * call emitted media, so the call flagged last ends with either a not-found error or a plain end.
 */
package app.media.extract

import com.code.data.model.webview.WebViewResult
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import content.NotDownloadableException
import errors.RestrictedException as RestrictedContentException
import errors.MediaNotFoundException
import app.media3.ActivityUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import media.ExcludedMediaException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import app.config.AppConfig2 as MediaParser
import timber.log.Timber

internal class SocialServiceCallback(
  private val outer: PinterestDependencies,
  private val mediaUrl: String,
  private val parser: MediaParser,
  private val videoInfo: Ref.ObjectRef<WebViewResult?>,
  private val foundResources: AtomicBoolean,
  private val resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit,
) : Lambda<Unit>(4),
  Function4<String, String, String?, Boolean, Unit> {

  override operator fun invoke(
    data: String,
    finalUrl: String,
    fileName: String?,
    last: Boolean,
  ) {
    val name: String? = fileName
    Timber.d("SocialService result $finalUrl $name $data")
    var error: Exception? = null

    val listResult = mutableListOf<WebViewResult>()
    // The marker checks run in this order and the first hit wins. The excluded patterns are
    // matched against finalUrl rather than against the data.
    if (data.contains("manifest_restricted")) {
      error = RestrictedContentException(data)
    } else if (data.contains("social_content_not_found")) {
      error = MediaNotFoundException(
        outer.context.getString(R.string.error_media_not_found_message_details) +
          '\n' + mediaUrl +
          "\n==> \uD83D\uDEAB $finalUrl",
      )
    } else if (data.contains("social_content_type_not_downloadable")) {
      error = NotDownloadableException(finalUrl, 0)
    } else if (parser.excludedPatterns?.any { finalUrl.contains(it) } == true) {
      error = ExcludedMediaException(
        outer.context.getString(R.string.error_media_not_found_message_details) +
          '\n' + mediaUrl +
          "\n==> \uD83D\uDEAB $finalUrl",
      )
    } else {
      // Data that parses as an http or https url is treated as one media link, and anything else
      // is read as a JSON array of results.
      val videoResultList = data.toHttpUrlOrNull()
      if (videoResultList != null) {
        // one result
        val webViewResult = ActivityUtils.resolveMedia(outer.context, data, videoInfo.element, parser)
        // The result is kept only when resolveMedia gave it a non-empty url, and only kept urls
        // get the parser's replacements.
        webViewResult.url.takeIf { it.isNotEmpty() }?.let {
          webViewResult.url = ActivityUtils.INSTANCE.applyReplacements(webViewResult.url, parser)
          // videoInfo adopts this result only while the current one has no title, so a titled
          // result from an earlier call stays in place.
          if (videoInfo.element?.title.isNullOrEmpty()) {
            videoInfo.element = webViewResult
          }
          webViewResult.title = webViewResult.title?.replace(".", " ")
          listResult += webViewResult
        }
      } else {
        // multiple results
        val listResultType = WebViewResultListTypeToken3().type
        // A null parse result emits nothing, and an entry that throws is logged and skipped
        // without stopping the loop.
        outer.dataUtils.fromJson<List<WebViewResult>>(data, listResultType)?.let {
          for (webViewResult in it) {
            try {
              // parentTitle keeps the title with its dots, before they are replaced.
              webViewResult.parentTitle = webViewResult.title
              webViewResult.title = webViewResult.title?.replace(".", " ")
              if (webViewResult.isVideo) {
                val videoResult = webViewResult.url.toHttpUrlOrNull()
                // A video entry is only considered when its url parses as http(s) or starts with
                // blob:, and any other video entry is dropped.
                if (videoResult != null || webViewResult.url.startsWith("blob:")) {
                  // Only the first titled video fills an empty videoInfo here; further down, a
                  // resolved http result can still replace a stored one whose title is empty.
                  if (videoInfo.element == null && !webViewResult.title.isNullOrEmpty()) {
                    videoInfo.element = webViewResult
                  }
                  if (!webViewResult.url.startsWith("blob:")) {
                    var videoWebViewResult = webViewResult
                    // fetch the formats when the result does not carry them yet
                    if ((videoWebViewResult.isLiveStream || videoWebViewResult.isMasterPlaylist) &&
                      videoWebViewResult.children.isNullOrEmpty()
                    ) {
                      videoWebViewResult = ActivityUtils.INSTANCE.resolveMedia(
                        outer.context,
                        videoWebViewResult.url,
                        videoWebViewResult,
                        parser,
                        true,
                      )
                    }
                    // An entry whose url comes back empty after resolving is dropped.
                    if (videoWebViewResult.url.isNotEmpty()) {
                      videoWebViewResult.url = ActivityUtils.INSTANCE.applyReplacements(videoWebViewResult.url, parser)
                      if (videoInfo.element?.title.isNullOrEmpty()) {
                        videoInfo.element = videoWebViewResult
                      }
                      listResult += videoWebViewResult
                    }
                  } else if (!webViewResult.title.isNullOrEmpty()) {
                    // a blob url only gives the title of the video found before
                    videoInfo.element?.let { element ->
                      element.title = webViewResult.title
                      // Example: a titled blob entry that arrives while videoInfo is null is
                      // stored by the check above and is then emitted here itself. A titled blob
                      // entry that arrives after an http video only renames that video and emits
                      // nothing.
                      if (videoInfo.element?.url?.startsWith("blob:") == true) {
                        listResult += videoInfo.element as WebViewResult
                      }
                    }
                  }
                }
              } else {
                // A non-video entry is kept when either its url or its thumb parses as http(s).
                val videoResult = webViewResult.url.toHttpUrlOrNull()
                  ?: webViewResult.thumb?.toHttpUrlOrNull()
                // it is image or thumb
                if (videoResult != null) {
                  listResult += webViewResult
                }
              }
            } catch (e: Throwable) {
              Timber.d(e)
            }
          }
        }
      }
    }
    // This class only ever sets the flag to true, so once any call emits media, a later last call
    // ends without an error.
    if (listResult.isNotEmpty()) {
      foundResources.set(true)
    }
    listResult.forEach {
      resultEmitter(it, null, false)
    }
    // A marker error is emitted as final even when last is false. It also takes the place of the
    // not-found check.
    if (error != null) {
      resultEmitter(null, error, true)
    } else {
      if (last) {
        if (!foundResources.get()) {
          // If emitting the not-found error throws, the thrown error is emitted as final instead.
          try {
            resultEmitter(null, MediaNotFoundException("Could not find media file"), true)
          } catch (e: Throwable) {
            resultEmitter(null, e, true)
          }
        } else {
          resultEmitter(null, null, true)
        }
      }
    }
  }
}
