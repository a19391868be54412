/*
 * Keeps an in-memory set of ad-server host names and answers whether a URL's host, or any parent
 * domain of it, is in that set. loadHosts fills the set from the copy in filesDir if there is one,
 * else from the bundled asset. downloadHosts fetches a fresh list over HTTP and copies it into
 * filesDir, where the next loadHosts finds it. The two AsyncTasks run these off the main thread:
 * HostsUpdateTask downloads when the stored copy is missing or old, and HostsLoadTask loads it.
 * Every access to the set is synchronized on the set itself.
 */
package app.adblock

import android.annotation.TargetApi
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.webkit.WebResourceResponse
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashSet

object AdBlocker {

    /**
     * Lines go in as they are, with no trimming or parsing, so a line must be a bare host name to
     * match. Entries are only ever added, so a second load merges into the first.
     */
    @JvmField
    val blockedHosts = HashSet<String>()

    @JvmStatic
    @Throws(IOException::class)
    fun loadHosts(context: Context) {
        val cache = File(context.filesDir, "pgl.yoyo.org.txt")

        val inputStream: InputStream = when {
            cache.exists() -> FileInputStream(cache)
            else -> context.assets.open("pgl.yoyo.org.txt")
        }

        val source: BufferedSource = inputStream.source().buffer()

        // readUtf8Line returns null only at the end of input, which ends the loop.
        var line: String? = source.readUtf8Line()
        while (line != null) {
            synchronized(blockedHosts) { blockedHosts.add(line) }
            line = source.readUtf8Line()
        }

        source.close()
        inputStream.close()
    }

    fun downloadHosts(context: Context) {
        runCatching {
            val client = OkHttpClient()
            // The system property api.base.url points the list's host at a local server.
            val request = Request.Builder()
                .url(System.getProperty("api.base.url", "https://pgl.yoyo.org/") + "adservers/serverlist.php?hostformat=nohtml&showintro=1")
                .build()

            // execute blocks until the response arrives, so this must run off the main thread.
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                return@runCatching
            }
            val body = response.body!!

            // The body is written to cacheDir first and copied over the filesDir list only if the
            // write did not throw, so a failed download leaves the stored list untouched.
            val out = File(context.cacheDir, "pgl.yoyo.org.txt")
            response.use {
                val sink: BufferedSink = out.sink().buffer()
                sink.use { s -> s.writeAll(body.source()) }
            }

            if (out.exists()) {

                val updated = File(context.filesDir, "pgl.yoyo.org.txt")
                // Overwriting gives the stored list a fresh modification time, which
                // HostsUpdateTask uses to judge its age.
                out.copyTo(updated, true)

            }
        }.onFailure {
            // Network and file errors alike are logged and swallowed, so callers never see an
            // exception.
            timber.log.Timber.e(it)
        }
    }

    fun isAdUrl(url: String): Boolean {
        return runCatching {

            val httpUrl: HttpUrl? = try {
                url.toHttpUrl()
            } catch (e: IllegalArgumentException) {
                null
            }
            isBlockedHost(httpUrl?.host ?: "")

        }.onFailure {

            timber.log.Timber.e(it)

        }.getOrElse { false }
    }

    // Checks the host and then each of its parent domains against the list.
    fun isBlockedHost(host: String): Boolean {
        if (TextUtils.isEmpty(host)) return false

        // For a.b.com, a.b.com is checked first, then b.com, then com. Because com has no dot it
        // returns false, so a single-label host is never blocked even if it is listed.
        val start = host.indexOf(".")
        if (start >= 0) {

            if (!synchronized(blockedHosts) { blockedHosts.contains(host) }) {

                // With a trailing dot, as in "foo.", nothing is left to recurse on, so the answer
                // is false.
                if (start + 1 < host.length) {

                    val child = host.substring(start + 1)

                    if (!isBlockedHost(child)) {

                        return false

                    }
                } else {

                    return false

                }

            }
        } else {

            return false

        }
        return true
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun emptyResponse(): WebResourceResponse {
        // The WebView gets a zero-length text/plain resource in place of the real one.
        val buffer = "".toByteArray()
        val inputStream: InputStream = ByteArrayInputStream(buffer)
        return WebResourceResponse("text/plain", "utf-8", inputStream)
    }

    @Suppress("DEPRECATION")
    class HostsUpdateTask : AsyncTask<Context, Void, Void>() {
        override fun doInBackground(vararg params: Context): Void? {
            try {

                // Only the first Context passed to execute is used.
                val context = params[0]

                // Age is measured on the filesDir copy, whose modification time each successful
                // download renews.
                val cache = File(context.filesDir, "pgl.yoyo.org.txt")
                if (!cache.exists()) {

                    downloadHosts(context)

                } else {

                    // Refresh the list once it is three days old
                    val updated = cache.lastModified()
                    // The threshold is 3 × 24 × 3600 × 1000 = 259,200,000 ms.
                    if (System.currentTimeMillis() - updated >= 259_200_000L) {
                        downloadHosts(context)
                    }

                }
            } catch (e: IOException) {
            }
            return null
        }
    }

    @Suppress("DEPRECATION")
    class HostsLoadTask : AsyncTask<Context, Void, Void>() {
        override fun doInBackground(vararg params: Context): Void? {
            try {

                // An IOException partway through the read is dropped, and the hosts added before
                // it stay in the set.
                loadHosts(params[0])

            } catch (e: IOException) {
            }
            return null
        }
    }

}
