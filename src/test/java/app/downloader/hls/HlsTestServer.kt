package app.downloader.hls

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Serves the playlists and segments a test writes into [files] from 127.0.0.1, with `Range:`
 * requests, a number of 500 answers before a path works ([failures]), paths that wait for [gate]
 * ([gated]) and a delay per segment that lets parallel requests overlap (up to 1 s until [overlap]
 * segment requests are in flight, when it is set).
 */
class HlsTestServer : Dispatcher() {
    private val server = MockWebServer()
    val files = HashMap<String, ByteArray>()
    val failures = HashMap<String, Int>()
    val gated = HashSet<String>()
    var gate = CountDownLatch(0)
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList<String>())
    private val inFlight = AtomicInteger()
    val maxInFlight = AtomicInteger()
    var overlap = 0
    lateinit var url: String

    fun start() = apply {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${server.port}"
    }

    fun stop() = server.shutdown()

    fun text(path: String, body: String) = files.put(path, body.trimIndent().toByteArray())

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        requests.add(path)
        synchronized(failures) {
            val left = failures[path] ?: 0
            if (left > 0) {
                failures[path] = left - 1
                return MockResponse().setResponseCode(500)
            }
        }
        val body = files[path] ?: return MockResponse().setResponseCode(404)
        if (path.endsWith(".m3u8")) return MockResponse().setBody(okio.Buffer().write(body))
        maxInFlight.accumulateAndGet(inFlight.incrementAndGet(), ::maxOf)
        try {
            if (path in gated) gate.await(10, TimeUnit.SECONDS)
            val end = System.currentTimeMillis() + 1000
            do Thread.sleep(50) while (inFlight.get() < overlap && System.currentTimeMillis() < end)
        } finally {
            inFlight.decrementAndGet()
        }
        val range = request.getHeader("Range")?.removePrefix("bytes=")?.split("-")?.map { it.toInt() }
        return if (range == null) MockResponse().setBody(okio.Buffer().write(body))
        else MockResponse().setResponseCode(206).setBody(okio.Buffer().write(body.copyOfRange(range[0], range[1] + 1)))
    }
}
