/*
 * Holds the context, post-execution thread, data utilities, web view result mapper and payload
 * provider that scrape callback code reads, such as WebScrapeLambda through owner.context.
 */
package app.media.extract

import android.content.Context
import app.download.provider.DataUtils
import app.executor.PostExecutionThread
import app.media2.PayloadProvider
import app.media.WebViewResultMapper
import okhttp3.OkHttpClient

class PinterestDependencies(
    val context: Context,
    okHttpClient: OkHttpClient,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
    val webViewResultMapper: WebViewResultMapper,
    val service: PayloadProvider,
)
