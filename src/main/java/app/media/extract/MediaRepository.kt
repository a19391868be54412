/*
 * Bundles the Android context, Instagram media API, mappers, post-execution thread and data
 * utilities into one object; WebViewScrapeAction2 reads its context and dataUtils.
 */
package app.media.extract

import android.content.Context
import app.download.provider.DataUtils
import app.media.InstagramMediaMapper
import app.media.WebViewResultMapper
import app.media2.InstagramMediaApi
import app.executor.PostExecutionThread

class MediaRepository(
    val context: Context,
    val service: InstagramMediaApi,
    val mapper: InstagramMediaMapper,
    val postExecutionThread: PostExecutionThread,
    val webViewResultMapper: WebViewResultMapper,
    val dataUtils: DataUtils
)
