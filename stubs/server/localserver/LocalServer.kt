package localserver

import com.code.data.utils.EncryptUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.util.Properties
import java.util.UUID

/**
 * Stand-in for the servers the app talks to (the config server, Instagram, Twitch OAuth and Helix,
 * Pinterest pages, short links, HLS playlists and media files, the ad-host list): one HTTP server on
 * 127.0.0.1 at a free port that serves the files under [root] and answers each API call from them.
 *
 * - GET a path: the file at that path (a path ending in "/" gives its index.html); a file
 *   "<path>.redirect" answers 302 to the address it holds. In text files "${local.server.url}"
 *   becomes this server's address.
 * - GET /apps/<AppName>/configs.json: that file, with the selectors' fields that the app decrypts
 *   encrypted under the local key (enc_key of the native stand-in's settings file).
 * - POST /oauth2/token with client_credentials: a new access token for that client.
 * - GET /helix/videos?id= and /helix/clips?id= with that token and client: {"data":[...]} from
 *   helix/videos/<id>.json or helix/clips/<id>.json.
 * - GET /p/<code>/?__a=1: {"shortcode_media": ...} from instagram/<code>.json.
 *
 * [start] sets the system properties local.server.url (read by the native stand-in for
 * static_server_url) and api.base.url (the base of the app's fixed API hosts).
 */
class LocalServer(private val root: File) : Dispatcher() {
    private val server = MockWebServer()
    private val clientsByToken = HashMap<String, String>()
    lateinit var url: String
        private set

    fun start(): LocalServer {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${server.port}"
        System.setProperty("local.server.url", url)
        System.setProperty("api.base.url", "$url/")
        return this
    }

    fun stop() = server.shutdown()

    /** The requests answered so far, oldest first. */
    fun takeRequest(): RecordedRequest = server.takeRequest()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val httpUrl = request.requestUrl ?: return status(400, "no url")
        val path = httpUrl.encodedPath
        return when {
            path == "/oauth2/token" && request.method == "POST" -> token(httpUrl.queryParameter("grant_type"),
                httpUrl.queryParameter("client_id"), httpUrl.queryParameter("client_secret"))
            path.startsWith("/helix/") -> helix(path.removePrefix("/helix/"), httpUrl.queryParameter("id"),
                request.getHeader("Authorization"), request.getHeader("Client-ID"))
            path.startsWith("/apps/") && path.endsWith("/configs.json") -> config(File(root, path))
            path.matches(Regex("/p/[^/]+/")) && httpUrl.queryParameter("__a") == "1" ->
                json(File(root, "instagram/${path.split('/')[2]}.json"))?.let { media ->
                    ok(JsonObject().apply { add("shortcode_media", media) }.toString(), "application/json")
                } ?: status(404, "no such post")
            else -> file(path)
        }
    }

    private fun file(path: String): MockResponse {
        val redirect = File(root, path.trimEnd('/') + ".redirect")
        if (redirect.isFile) {
            val target = expand(redirect.readText().trim())
            return MockResponse().setResponseCode(302).setHeader("Location", target)
        }
        val file = File(root, if (path.endsWith("/")) path + "index.html" else path)
        if (!file.isFile || !file.canonicalPath.startsWith(root.canonicalPath)) return status(404, "not found")
        val type = when (file.extension) {
            "html" -> "text/html"
            "json" -> "application/json"
            "m3u8" -> "application/vnd.apple.mpegurl"
            "mp4" -> "video/mp4"
            "jpg" -> "image/jpeg"
            "png" -> "image/png"
            "php", "txt" -> "text/plain"
            else -> "application/octet-stream"
        }
        return if (type.startsWith("text") || type.endsWith("json") || type.endsWith("mpegurl")) {
            ok(expand(file.readText()), type)
        } else {
            MockResponse().setHeader("Content-Type", type).setBody(okio.Buffer().write(file.readBytes()))
        }
    }

    private fun config(file: File): MockResponse {
        val config = json(file)?.asJsonObject ?: return status(404, "no config")
        val key = settings().getProperty("enc_key")
        for (name in SELECTORS) {
            val selector = config.get(name)?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            for (field in ENCRYPTED_FIELDS) {
                val value = selector.get(field) ?: continue
                if (value.isJsonNull) continue
                val plain = if (value.isJsonPrimitive) value.asString else value.toString()
                selector.addProperty(field, EncryptUtils.cipher.encrypt(plain, key, null).trim())
            }
        }
        return ok(config.toString(), "application/json")
    }

    private fun token(grantType: String?, clientId: String?, secret: String?): MockResponse {
        if (grantType != "client_credentials" || clientId.isNullOrEmpty() || secret.isNullOrEmpty()) {
            return status(400, "invalid client")
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        synchronized(clientsByToken) { clientsByToken[token] = clientId }
        return ok("""{"access_token":"$token","expires_in":3600,"token_type":"bearer"}""", "application/json")
    }

    private fun helix(kind: String, id: String?, authorization: String?, clientId: String?): MockResponse {
        val token = authorization?.removePrefix("Bearer ")
        val client = synchronized(clientsByToken) { clientsByToken[token] }
        if (client == null || client != clientId) return status(401, "invalid token or client")
        val items = id?.let { json(File(root, "helix/$kind/$it.json")) }
        return ok("""{"data":[${items ?: ""}]}""", "application/json")
    }

    private fun json(file: File): JsonElement? =
        if (file.isFile) JsonParser.parseString(expand(file.readText())) else null

    private fun expand(text: String) = text.replace("\${local.server.url}", url)

    private fun ok(body: String, type: String) = MockResponse().setHeader("Content-Type", type).setBody(body)

    private fun status(code: Int, message: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain").setBody(message)

    companion object {
        val SELECTORS = listOf("tws", "fbs", "pis", "ins", "rits", "tiks", "twchs", "tbls", "nimtv", "oml", "bya")
        val ENCRYPTED_FIELDS = listOf("ws", "wsjn", "wr", "cv", "cvEx", "erls", "parser", "rlgnIf", "patIf")

        /** The native stand-in's settings file (stubs/native/settings.properties). */
        fun settings() = Properties().apply {
            File(System.getProperty("native.settings") ?: "stubs/native/settings.properties").reader().use { load(it) }
        }

        /** Loads the native stand-in, as MainApplication does. */
        fun loadNativeLibraries() {
            System.loadLibrary("sa")
            System.loadLibrary("native-lib")
        }
    }
}
