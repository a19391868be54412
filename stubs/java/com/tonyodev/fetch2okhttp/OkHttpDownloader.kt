/*
 * Stand-in for the Fetch2 download library's OkHttp downloader (com.tonyodev.fetch2okhttp), which
 * no registry serves: sends each download request through the given OkHttpClient.
 */
package com.tonyodev.fetch2okhttp

import com.tonyodev.fetch2core.Downloader
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpDownloader(
    val client: OkHttpClient,
    override val fileDownloaderType: Downloader.FileDownloaderType,
) : Downloader {

    override fun execute(request: Downloader.ServerRequest): Downloader.Response {
        val builder = Request.Builder().url(request.url)
        request.headers.forEach { (key, value) -> builder.header(key, value) }
        val response = client.newCall(builder.build()).execute()
        val body = response.body
        return Downloader.Response(
            response.code, response.isSuccessful, body?.contentLength() ?: -1L,
            body?.byteStream(), response.headers.toMultimap(), response,
        )
    }

    override fun close() = Unit
}
