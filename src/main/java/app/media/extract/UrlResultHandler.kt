/*
 * Turns each web view scrape callback into calls on resultEmitter, whose arguments are a result,
 * an error and a completion flag. A status that parses as an HTTP url becomes one WebViewResult;
 * any other status is read as a JSON list, and each entry with a web url is emitted. Blocked final
 * urls and restricted statuses end the stream with an error, and other failures are only logged.
 * On the final callback, the shared foundResources flag decides between a not-found error and
 * plain completion.
 */
package app.media.extract

import android.util.Patterns
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import app.config.AppConfig2
import app.exception.ErrorException
import errors.RestrictedException
import com.code.data.model.webview.WebViewResult
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.File

class UrlResultHandler(
    private val parser: AppConfig2,
    private val owner: PinterestService,
    private val mediaUrl: String,
    private val foundResources: Ref.BooleanRef,
    private val resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit
) : Lambda<Unit>(4), (String, String, String, Boolean) -> Unit {
    override fun invoke(status: String, finalUrl: String, type: String, isFinal: Boolean) {
        var error: Throwable? = null
        try {
            // A null blockedUrls compares unequal to true, so nothing is blocked.
            if (parser.blockedUrls?.any { finalUrl.contains(it) } == true) {
                throw ErrorException(
                    this.owner.context.getString(R.string.error_media_not_found_message_details) +
                        "\n" + this.mediaUrl + "\n==> 🚫 " + finalUrl
                )
            } else if (status.contains("manifest_restricted")) {
                throw RestrictedException(status)
            } else {
                val url = try {
                    // toHttpUrl throws IllegalArgumentException for anything but an http or https
                    // url, such as a JSON array, which sends the status to the list branch.
                    status.toHttpUrl()
                } catch (exception: IllegalArgumentException) {
                    null
                }

                if (url != null) {
                    // The flag is shared with the caller, so one success in any callback makes the
                    // final callback report completion instead of not-found.
                    foundResources.element = true
                    val res = WebViewResult()
                    res.url = status

                    try {
                        val filename = URLUtil.guessFileName(status, null, null)
                        if (filename != null) {
                            // Example: a guessed name clip.m3u8 marks the result as video and live
                            // stream with title clip.mp4; a.mp4 maps to mime video/mp4 and is
                            // marked video only.
                            if (filename.contains("m3u8")) {
                                res.setVideo()
                                res.setLiveStream()
                                res.title = filename.replace(".m3u8", ".mp4")
                            } else {
                                val ext = File(filename).extension
                                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                                if ((mimeType ?: "").startsWith("video")) {
                                    res.setVideo()
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // A failure while guessing is only logged, and the result is still emitted
                        // without the video flags.
                        timber.log.Timber.e(e)
                    }

                    resultEmitter(res, null, false)
                } else {
                    val listType = WebViewResultListTypeToken4().type
                    // A parse failure here falls to the final catch, where it is only logged and
                    // nothing is emitted.
                    val list = this.owner.dataUtils.fromJson(status, listType) as List<WebViewResult>?
                    if (list != null && list.isNotEmpty()) {
                        for (res in list) {
                            // Entries with a missing or non-web url are skipped without any error.
                            if (!res.url.isNullOrEmpty() && Patterns.WEB_URL.matcher(res.url)
                                    .matches()
                            ) {
                                foundResources.element = true
                                // parentTitle keeps the original title, and the title gets spaces
                                // for dots, for example my.clip.mp4 becomes my clip mp4.
                                res.parentTitle = res.title
                                res.title = res.title?.replace(".", " ")
                                resultEmitter(res, null, false)
                            }
                        }

                    }
                }
            }
        } catch (e: ErrorException) {
            error = e
        } catch (e: RestrictedException) {
            error = e
        } catch (e: Throwable) {
            // Any other failure is treated as no error, so the callback continues to the isFinal
            // handling.
            timber.log.Timber.e(e)
        }

        if (error != null) {
            // An error ends the stream even when isFinal is false.
            resultEmitter(null, error, true)
        } else if (isFinal) {
            if (!foundResources.element) {
                try {
                    resultEmitter(null, Exception("Could not find media file"), true)
                } catch (e: Throwable) {
                    // If the emitter itself throws, the thrown error is passed in a second,
                    // terminal call.
                    resultEmitter(null, e, true)
                }
            } else {
                resultEmitter(null, null, true)
            }
        }
    }
}
