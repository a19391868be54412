/*
 * Turns a media address into results for the downloader. Addresses ending in .mp4 pass through
 * after regex rewrites from the config. HLS playlists are fetched over HttpURLConnection and, when
 * they list variants, parsed into a master result with one child result per variant stream.
 * Parsing runs top to bottom: #EXT-X-MEDIA lines fill a list of audio renditions that later
 * variant lines look up by group id, and each variant's address is resolved against the master
 * address. The companion adds a mix of static helpers for views, toasts, dates, hashing, request
 * counters, hex and host parsing, plus the reflection caches read by setFrameCompat and
 * setViewFlagsCompat.
 */
package app.media3

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Trace
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import com.code.data.model.webview.WebViewResult
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.config.AppConfig2
import com.google.android.exoplayer2.util.Util
import manifest.ManifestRestrictedException
import network.PlaylistFetchException
import okhttp3.internal.parseHexDigit
import okio.Buffer
import okio.buffer
import okio.sink
import okio.source
import app.downloader.hls.MediaType as MediaTag
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.IDN
import java.net.InetAddress
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.reflect.KClass

/**
 * Acts as a Gson ObjectConstructor that yields empty LinkedTreeMap instances and as a Glide
 * ResourceTranscoder that passes resources through. Instances keep no state of their own, since
 * every cache field lives in the companion.
 */
open class ActivityUtils : ObjectConstructor<Any>, com.bumptech.glide.load.resource.transcode.ResourceTranscoder<Any?, Any?> {
    /**
     * Takes the part after the first "x" as the height, so "1280x720" becomes "720p". Input
     * without an "x" comes back with a trailing space, so "720" becomes "720 ", and fetchPlaylist
     * removes spaces before parsing a size.
     */
    fun getResolutionLabel(res: String): String {
        val split = res.split("x")
        return if (split.size >= 2) "${split[1]}p" else "$res "
    }

    /**
     * Picks the label for one stream-info line. A VIDEO attribute wins unless it is "chunked";
     * otherwise RESOLUTION is used alone when FRAME-RATE is absent, or the height label plus the
     * frame rate rounded up, so RESOLUTION=1280x720 with FRAME-RATE=29.97 yields "720p30".
     */
    fun parseStreamInfo(line: String): String {
        val resolution = getAttribute(line, "RESOLUTION")
        val fps = getAttribute(line, "FRAME-RATE")
        val resLabel = getAttribute(line, "VIDEO")
            .replace("\"", "")
        // The returns inside the inline runCatching leave the whole method, so only a frame rate
        // that fails toFloat reaches the fallback below and yields the bare RESOLUTION value.
        runCatching {
            if (resLabel.isNotEmpty() && resLabel != "chunked") return resLabel
            if (fps.isEmpty()) return resolution
            return getResolutionLabel(resolution) + ceil(fps.toFloat()).toInt()
        }
        return resolution
    }

    /**
     * Downloads a playlist and, if its text contains "BANDWIDTH", returns true with a master
     * result whose children are the variants; any other playlist returns false with an empty
     * result. A 403 reply throws, as can URL parsing and the connection, so callers must catch
     * Throwable.
     */
    @Throws(Throwable::class)
    fun fetchPlaylist(
        applicationContext: Context,
        resUrl: String,
        result: WebViewResult?,
        parser: AppConfig2
    ): Pair<Boolean, WebViewResult> {
        // The User-Agent is one string resource used as is when parser.remoteFlagEnabled is set,
        // otherwise another resource formatted with the OS release, device model and build display
        // id.
        val userAgent =
            if (parser.remoteFlagEnabled) applicationContext.getString(R.string.user_agent_string_pc) else applicationContext.getString(
                R.string.user_agent_string,
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.DISPLAY
            )
        var playlist: String
        val masterUrl: URL
        val inputStream: InputStream
        val connection = URL(resUrl).openConnection() as HttpURLConnection
        connection.setRequestProperty("User-Agent", userAgent)
        connection.connect()
        // The body of a 403 reply is read from the error stream to choose the exception: text
        // containing "manifest_restricted" raises ManifestRestrictedException, anything else
        // PlaylistFetchException, and both carry the body. An absent error stream gives an empty
        // body.
        if (connection.responseCode == 403) {
            val errorStream = connection.errorStream
            if (errorStream != null) {
                val baos = ByteArrayOutputStream()
                errorStream.source().use { src -> baos.sink().buffer().use { it.writeAll(src) } }
                playlist = String(baos.toByteArray(), Charsets.UTF_8)
            } else {
                playlist = ""
            }
            connection.disconnect()
            if (playlist.contains("manifest_restricted")) {
                throw ManifestRestrictedException(playlist)
            } else {
                throw PlaylistFetchException(playlist)
            }
        } else {
            // For other statuses of 400 and above, getInputStream throws an IOException that
            // propagates out of this method.
            inputStream = connection.inputStream
            // The body is decoded as UTF-8, and use closes the buffered source, and with it the
            // connection's input stream, once copying ends.
            playlist = inputStream.source().buffer().use { source ->
                val baos = ByteArrayOutputStream()
                baos.sink().buffer().use { it.writeAll(source) }
                String(baos.toByteArray(), Charsets.UTF_8)
            }
        }
        // BANDWIDTH appears only on the variant tags of master playlists, so its presence is the
        // test; a media playlist of segments returns false and resolveMedia falls back.
        if (playlist.contains("BANDWIDTH")) {
            masterUrl = URL(resUrl)
            val lines = playlist.lines()
            val streams: ArrayList<WebViewResult> = ArrayList()
            val audioMedia: ArrayList<MediaTag> = ArrayList()
            // Lines are scanned in order, so a variant can only pick up audio renditions whose
            // #EXT-X-MEDIA line appears above it.
            for (i in lines.indices) {
                val line = lines[i]
                // I-frame-only variant tags are skipped, and any other line mentioning BANDWIDTH
                // becomes a child stream.
                if (!line.startsWith("#EXT-X-I-FRAME-STREAM-INF") && line.contains("BANDWIDTH")) {
                    // A failure while building one variant, such as a tag on the last line with no
                    // address after it, is logged and drops only that variant.
                    runCatching {
                        val resolution = parseStreamInfo(line)
                        // The start, colon or comma anchor keeps AVERAGE-BANDWIDTH from matching,
                        // so "AVERAGE-BANDWIDTH=900,BANDWIDTH=1200" yields 1200. No match leaves
                        // the bandwidth at 0.
                        val bandwidth = Regex("(?:^|[:,])BANDWIDTH=\"?(\\d+)").find(line)?.groupValues?.get(1)?.toLongOrNull()
                        val bandwidthLong = bandwidth ?: 0L
                        // Tags with a URI attribute carry their own address; otherwise the address
                        // is the next line, where HLS places it after #EXT-X-STREAM-INF.
                        val streamLink: String = if (line.contains("URI")) {
                            getAttribute(line, "URI")
                        } else {
                            lines[i + 1]
                        }
                        var audioMediaItem: MediaTag? = null
                        // The AUDIO group id is matched against stored renditions of TYPE AUDIO,
                        // and the first match is used.
                        if (line.contains("AUDIO")) {
                            val audioGroup = getAttribute(line, "AUDIO")
                            audioMediaItem = audioMedia.find {
                                it.type == "AUDIO" && it.groupId == audioGroup
                            }
                        }
                        val streamUrl = resolveUrl(streamLink, masterUrl)
                        val r = WebViewResult().apply {
                            setVideo()
                            setLiveStream()
                            this.bandwidth = bandwidthLong
                            setResolutionVariants()
                            this.resolution = resolution
                            url = streamUrl.toString()
                            // When the caller has no title, it falls back to a file name guessed
                            // from the master address. parentTitle keeps the name with ".m3u8"
                            // before the title switches to ".mp4".
                            title = result?.title ?: URLUtil.guessFileName(
                                masterUrl.toString(),
                                null,
                                null
                            )
                            parentTitle = title
                            title = title?.replace(".m3u8", ".mp4") ?: ""
                        }
                        // The resolution label is either "WIDTHxHEIGHT" or a height with a "p" suffix.
                        val resolutionText = resolution.substringBefore("p").replace(" ", "")
                        // Covers both label forms. "1280x720" gives width 1280 and height 720,
                        // while "720p30" is cut to "720" and gives width 0 and height 720; any
                        // other text leaves width and height unset.
                        var size: Size? = null
                        try {
                            size = if (resolutionText.contains("x")) {
                                Size.parseSize(resolutionText)
                            } else {
                                Size(0, resolutionText.toInt())
                            }
                        } catch (_: Throwable) {
                        }
                        if (size != null) {
                            r.width = size.width
                            r.height = size.height
                        }
                        // A rendition URI is resolved against the master address, and a missing or
                        // empty URI leaves audioUrl null. noSeparateAudio is true exactly when no
                        // audio address was found.
                        r.audioUrl = audioMediaItem?.uri?.takeIf { it.isNotEmpty() }?.let { INSTANCE.resolveUrl(it, masterUrl) }?.toString()
                        r.noSeparateAudio = r.audioUrl.isNullOrEmpty()
                        r.thumb = result?.thumb
                        streams.add(r)
                    }.onFailure {
                        timber.log.Timber.d(
                            "Error %s",
                            it.message
                        )
                    }
                } else if (line.startsWith("#EXT-X-MEDIA")) {
                    // Each #EXT-X-MEDIA rendition is stored with its TYPE, GROUP-ID, NAME and URI.
                    // Entries without a type or group id are dropped, because variants look them
                    // up by both.
                    val audiUri =
                        getAttribute(line, "URI")
                    val audiGroup =
                        getAttribute(line, "TYPE")
                    val groupId =
                        getAttribute(line, "GROUP-ID")
                    val name = getAttribute(line, "NAME")
                    if (audiGroup.isNotEmpty() && groupId.isNotEmpty()) audioMedia.add(
                        MediaTag(
                            audiGroup,
                            groupId,
                            name,
                            audiUri
                        )
                    )
                }
            }
            // The master result keeps the playlist address and takes all parsed variants as
            // children. Unlike the children, its parentTitle comes from the caller's result.
            val r = WebViewResult().apply {
                setVideo()
                setMasterPlaylist()
                setLiveStream()
                this.url = masterUrl.toString()
                title = result?.title ?: URLUtil.guessFileName(url, null, null)
                title = title?.replace(".m3u8", ".mp4") ?: ""
                parentTitle = result?.parentTitle
                children = streams
                thumb = result?.thumb
            }
            return Pair(true, r)
        } else {
            return Pair(false, WebViewResult())
        }
    }

    /**
     * Branches on the guessed file extension, or forces the playlist path when useFetch is set.
     * ".mp4" gives a direct video result, and ".m3u8" gives the parsed master when fetchPlaylist
     * accepts it. Everything else, including media playlists and thrown errors, ends in a plain
     * video result for the rewritten address, with error holding the caught Throwable or null.
     */
    fun resolveMedia(
        applicationContext: Context,
        resUrl: String,
        result: WebViewResult?,
        parser: AppConfig2,
        useFetch: Boolean
    ): WebViewResult {
        var exception: Throwable? = null
        try {
            val filename = URLUtil.guessFileName(resUrl, null, null)
            // The extension comparisons below are case-sensitive.
            val ext = if (useFetch) "m3u8" else filename?.let { File(it).extension }
            if (ext == "mp4") {
                return WebViewResult().apply {
                    setVideo()
                    url = INSTANCE.applyReplacements(resUrl, parser)
                    title = result?.title ?: filename
                }
            } else if (ext == "m3u8") {
                val (valid, master) = fetchPlaylist(applicationContext, resUrl, result, parser)
                if (valid) return master
            }
        } catch (e: Throwable) {
            // Errors, including the 403 exceptions from fetchPlaylist, are logged and carried on
            // the fallback result instead of being rethrown.
            timber.log.Timber.e(e)
            exception = e
        }
        return WebViewResult().apply {
            error = exception
            setVideo()
            url = INSTANCE.applyReplacements(resUrl, parser)
            title = result?.title ?: URLUtil.guessFileName(url, null, null)
        }
    }

    companion object {
        @JvmStatic
        fun isActivityAlive(context: Context): Boolean {
            if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                return false
            }
            return true
        }

        @JvmStatic
        fun randomElementOr(strings: List<String>?, defaultValue: String): String {
            return strings?.takeIf { it.isNotEmpty() }?.let { strings.random() } ?: defaultValue
        }

        // Maps primitive classes to their boxed counterparts.
        @JvmStatic
        fun javaObjectType(kClass: KClass<*>): Class<*> {
            // Non-primitive classes, boxed ones included, come back unchanged, and the primitive
            // void maps to java.lang.Void.
            val type: Class<*> = kClass.java
            if (!type.isPrimitive) {
                return type
            }
            return when (type.name) {
                "double" -> java.lang.Double::class.java
                "int" -> java.lang.Integer::class.java
                "byte" -> java.lang.Byte::class.java
                "char" -> java.lang.Character::class.java
                "long" -> java.lang.Long::class.java
                "void" -> java.lang.Void::class.java
                "boolean" -> java.lang.Boolean::class.java
                "float" -> java.lang.Float::class.java
                "short" -> java.lang.Short::class.java
                else -> type
            }
        }

        @JvmStatic
        fun getDateTimeFormat(dateStyle: Int, timeStyle: Int): DateFormat {
            val dateFormat = when (dateStyle) {
                FULL -> "EEEE, MMMM d, yyyy"
                LONG -> "MMMM d, yyyy"
                MEDIUM -> "MMM d, yyyy"
                SHORT -> "M/d/yy"
                else -> throw IllegalArgumentException("Unknown DateFormat style: $dateStyle")
            }
            val timeFormat = when (timeStyle) {
                FULL, LONG -> "h:mm:ss a z"
                MEDIUM -> "h:mm:ss a"
                SHORT -> "h:mm a"
                else -> throw IllegalArgumentException("Unknown DateFormat style: $timeStyle")
            }
            val format = "$dateFormat $timeFormat"
            val selectedLocale = Locale.US
            return SimpleDateFormat(format, selectedLocale)
        }

        /**
         * These style codes take the same values as the FULL, LONG, MEDIUM and SHORT constants of
         * java.text.DateFormat.
         */
        const val FULL = 0
        const val LONG = 1
        const val MEDIUM = 2
        const val SHORT = 3

        @JvmStatic
        fun hide(view: View) {
            view.visibility = View.GONE
        }

        @JvmStatic
        fun show(view: View) {
            view.visibility = View.VISIBLE
        }

        @JvmStatic
        fun expandCapacity(oldCapacity: Int): Int {
            var capacity = oldCapacity
            if (oldCapacity >= 0) {
                if (oldCapacity < 3) {
                    capacity = oldCapacity + 1
                } else if (oldCapacity < 1073741824) {
                    capacity = (oldCapacity / 0.75F + 1.0F).toInt()
                } else {
                    capacity = Int.MAX_VALUE
                }
            }
            return capacity
        }

        @JvmStatic
        fun expandCapacityLong(oldValue: Long, addedValue: Long): Long {
            val newValue = oldValue + addedValue
            return if (newValue < 0) {
                java.lang.Long.MAX_VALUE
            } else newValue
        }

        @JvmStatic
        fun addRequested(requested: AtomicLong, n: Long): Long {
            while (true) {
                val current = requested.get()
                if (current == Long.MAX_VALUE) {
                    return Long.MAX_VALUE
                }
                if (requested.compareAndSet(current, expandCapacityLong(current, n))) {
                    return current
                }
            }
        }

        @JvmStatic
        fun produced(requested: AtomicLong, n: Long): Long {
            while (true) {
                val current = requested.get()
                if (current == Long.MAX_VALUE) {
                    return Long.MAX_VALUE
                }
                var update = current - n
                if (update < 0L) {
                    io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(IllegalStateException("More produced than requested: $update"))
                    update = 0L
                }
                if (requested.compareAndSet(current, update)) {
                    return update
                }
            }
        }

        @JvmStatic
        fun singletonMap2(pair: Pair<*, *>): Map<*, *> {
            return Collections.singletonMap(pair.first, pair.second)
        }

        @JvmStatic
        fun firstEntryMap(map: Map<*, *>): Map<*, *> {
            val entry = map.entries.iterator().next()
            return Collections.singletonMap(entry.key, entry.value)
        }

        /**
         * Linear interpolation between [v1] and [v2] by [fraction].
         */
        @JvmStatic
        fun lerp(v1: Float, v2: Float, fraction: Float): Float {
            // Fraction 0 gives v1 and 1 gives v2, and values outside 0..1 extrapolate: lerp(10,
            // 20, 0.25) is 12.5 and lerp(10, 20, 2) is 30.
            return (1F - fraction) * v1 + v2 * fraction
        }

        @JvmStatic
        fun distance(fromX: Float, fromY: Float, toX: Float, toY: Float): Float {
            // Computed in double with hypot, so (0, 0) to (3, 4) gives 5.
            return hypot((toX - fromX).toDouble(), (toY - fromY).toDouble()).toFloat()
        }

        /**
         * A null argument keeps the current margin. left and right set the start and end margins,
         * which swap sides in right-to-left layouts, and views whose params have no margins are
         * left untouched.
         */
        @JvmStatic
        fun setMargins(
            view: View,
            left: Int?,
            top: Int?,
            right: Int?,
            bottom: Int?
        ) {
            if (view.layoutParams is ViewGroup.MarginLayoutParams) {
                val p: ViewGroup.MarginLayoutParams =
                    view.layoutParams as ViewGroup.MarginLayoutParams
                p.marginStart = left ?: p.marginStart
                p.topMargin = top ?: p.topMargin
                p.marginEnd = right ?: p.marginEnd
                p.bottomMargin = bottom ?: p.bottomMargin
                // Reassigning the params is what makes the view request a new layout; changing the
                // object's fields alone does not.
                view.layoutParams = p
            }
        }

        /**
         * The lazy value is created without locking, so it must be read from one thread only;
         * concurrent first reads have undefined behaviour.
         */
        @JvmStatic
        fun <T> create(initializer: () -> T): Lazy<T> {
            return lazy(LazyThreadSafetyMode.NONE, initializer)
        }

        /**
         * Caches the one-time reflective lookup in setFrameCompat. Null means the lookup failed or
         * has not run yet, which setFrameLookedUp tells apart.
         */
        @JvmField
        var viewSetFrameMethod: Method? = null

        @JvmField
        var setFrameLookedUp = false

        /**
         * Writes into the existing layout params, which must already be set, then reassigns them
         * to trigger a layout pass.
         */
        @JvmStatic
        fun setSize(view: View, width: Int, height: Int) {
            view.layoutParams.width = width
            view.layoutParams.height = height
            view.layoutParams = view.layoutParams
        }

        /**
         * getRealMetrics reports the full display size in pixels, without subtracting window
         * decorations.
         */
        @JvmStatic
        fun getRealHeight(act: Activity): Int {
            val metrics = DisplayMetrics()
            act.windowManager.defaultDisplay.getRealMetrics(metrics)
            return metrics.heightPixels
        }

        @JvmStatic
        fun getRealWidth(act: Activity): Int {
            val metrics = DisplayMetrics()
            act.windowManager.defaultDisplay.getRealMetrics(metrics)
            return metrics.widthPixels
        }

        /**
         * Reports any difference between the rectangle from getGlobalVisibleRect and the one from
         * getLocalVisibleRect. A null view counts as not hidden.
         */
        @JvmStatic
        fun isPartiallyHidden(view: View?): Boolean {
            if (view != null) {
                val rect1 = Rect()
                view.getGlobalVisibleRect(rect1)
                val rect2 = Rect()
                view.getLocalVisibleRect(rect2)
                return rect1 != rect2
            }
            return false
        }

        /**
         * Tries the store app through a market: URI first, with flags that open it in a new task
         * kept out of history; NEW_TASK also lets a non-Activity context start it. If no app
         * handles that scheme, a web address opens without the flags, and a failure of that second
         * start is not caught.
         */
        @JvmStatic
        fun openPlayStore(context: Context) {
            val uri =
                Uri.parse("market://details?id=com.example.mediasaver")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            )
            try {
                context.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.mediasaver")
                    )
                )
            }
        }

        /**
         * Writes to the file named after the package plus "_preferences", the name the default
         * shared preferences use. apply() saves asynchronously.
         */
        @JvmStatic
        fun markRateDone(context: Context) {
            val pref = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            pref.edit()
                .putBoolean("KEY_RATE_DONE", true)
                .putInt("KEY_RATE_APP_VERSION", 202207220)
                .apply()
        }

        /**
         * A null endpoint means 0, so fadeAlpha(v, null, 1f, d) fades in from fully transparent.
         * The alpha jumps to the start value at once, and clearAnimation stops any running view
         * Animation before the property animation starts.
         */
        @JvmStatic
        fun fadeAlpha(
            view: View,
            animateFrom: Float?,
            animateTo: Float?,
            duration: Long
        ) {
            view.alpha = animateFrom ?: 0F
            view.clearAnimation()
            view.animate()
                .alpha(animateTo ?: 0F)
                .setDuration(duration)
                .start()
        }

        /**
         * Sections are skipped below API 18, where android.os.Trace does not exist. Each
         * beginTrace must be matched by endTrace on the same thread.
         */
        @JvmStatic
        fun beginTrace(section: String) {
            if (Util.SDK_INT >= 18) Trace.beginSection(section)
        }

        @JvmStatic
        fun endTrace() {
            if (Util.SDK_INT >= 18) Trace.endSection()
        }

        /**
         * Statuses 2, 3 and 7 count as retryable; every other value does not, including those
         * isServerError accepts.
         */
        @JvmStatic
        fun isRetryableStatus(status: Int): Boolean {
            return when (status) {
                2, 7, 3 -> true
                else -> false
            }
        }

        /**
         * Accepts exactly 4, 5 and 6, a set disjoint from the one isRetryableStatus accepts.
         */
        @JvmStatic
        fun isServerError(status: Int): Boolean {
            return when (status) {
                5, 6, 4 -> true
                else -> false
            }
        }

        // Whether a status value may be replaced by the given one.
        @JvmStatic
        fun canTransition(status: Int, to: Int): Boolean = when (status) {
            // From 5, 6 or 4 any other status is allowed, except that 6 also refuses 5. From 3
            // only 1, 2, 7 or 8 are allowed, from 2 only 1 or 8, and any other start such as 1, 7
            // or 8 refuses everything. So canTransition(3, 2) is true and canTransition(2, 3) is
            // false.
            5 -> {
                to != 5
            }
            6 -> {
                to != 6 && to != 5
            }
            4 -> {
                to != 4
            }
            3 -> {
                (to == 2
                        || to == 7
                        || to == 1
                        || to == 8)
            }
            2 -> {
                (to == 1 || to == 8)
            }
            else -> false
        }

        /**
         * Hashes the UTF-8 bytes into 32 lowercase hex digits, padding each byte to two digits so
         * 0x0a becomes "0a". If the runtime lacks MD5, the error is logged and an empty string is
         * returned.
         */
        @JvmStatic
        fun md5(string: String): String {
            try {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(string.toByteArray(Charsets.UTF_8))
                val md5bytes = digest.digest()
                val s = StringBuilder()
                for (b in md5bytes) {
                    val hex: String = Integer.toHexString(0xff and b.toInt())
                    val str = StringBuilder(hex)
                    while (str.length < 2) {
                        str.insert(0, "0")
                    }
                    s.append(str)
                }
                return s.toString()
            } catch (e: NoSuchAlgorithmException) {
                timber.log.Timber.e(e)
            }
            return ""
        }

        /**
         * Caches the mViewFlags field for setViewFlagsCompat, looked up at most once as
         * viewFlagsLookedUp records.
         */
        @JvmField
        var viewFlagsField: Field? = null

        @JvmField
        var viewFlagsLookedUp = false

        /**
         * Lowercase digits indexed by nibble value, read by hexString.
         */
        @JvmField
        val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

        @JvmField
        val DEFAULT_INSTANCE = ActivityUtils()

        /**
         * The shared object through which companion code and instance methods call resolveMedia,
         * resolveUrl and applyReplacements.
         */
        @JvmField
        val INSTANCE = ActivityUtils()

        /**
         * Each call creates a new Timer, with its own thread named after the trigger, that runs
         * task once after delay milliseconds.
         */
        @JvmStatic
        fun scheduleTask(task: TimerTask, triggerName: String, delay: Long) {
            timber.log.Timber.d("scheduleTrigger: $triggerName delay: $delay")
            Timer("trigger_timer:$triggerName").schedule(task, delay)
        }

        /**
         * Returns the host in canonical form, or null when it is invalid. A host containing ":" is
         * parsed as IPv6, with or without brackets, and the brackets are not kept. Every other
         * host goes through IDN to ASCII and is lowercased with the US locale.
         */
        @JvmStatic
        fun toCanonicalHost(host: String): String? {
            if (host.contains(":")) {
                val inetAddress = (if (host.startsWith("[") && host.endsWith("]")) {
                    decodeIpv6(host, 1, host.length - 1)
                } else {
                    decodeIpv6(host, 0, host.length)
                }) ?: return null
                val address = inetAddress.address
                // A 16-byte address is written in shortened form, so 2001:0db8:0:0:0:0:0:1 becomes
                // "2001:db8::1".
                if (address.size == 16) {
                    // Find the longest run of zero groups, written as "::".
                    var longestRunOffset = -1
                    var longestRunLength = 0
                    var i = 0
                    while (i < address.size) {
                        var j = i
                        while (j < 16 && address[j].toInt() == 0 && address[j + 1].toInt() == 0) {
                            j += 2
                        }
                        val currentRunLength = j - i
                        // A run must span at least two groups (4 bytes) to be shortened, and a tie
                        // keeps the earlier run, so 1:0:0:2:0:0:3:4 becomes "1::2:0:0:3:4".
                        if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                            longestRunOffset = i
                            longestRunLength = currentRunLength
                        }
                        // Stepping to j + 2 also skips the nonzero group that ended the run.
                        i = j + 2
                    }
                    val result = Buffer()
                    i = 0
                    while (i < address.size) {
                        // A run reaching the end gets a second ":" so the text ends in "::". A run
                        // at the start gets its second ":" from the next group's separator, giving
                        // "::1".
                        if (i == longestRunOffset) {
                            result.writeByte(':'.code)
                            i += longestRunLength
                            if (i == 16) {
                                result.writeByte(':'.code)
                            }
                        } else {
                            if (i > 0) {
                                result.writeByte(':'.code)
                            }
                            val group = (address[i].toInt() and 0xff) shl 8 or (address[i + 1].toInt() and 0xff)
                            // Groups are printed in hex without leading zeros, so 0x0db8 becomes
                            // "db8".
                            result.writeHexadecimalUnsignedLong(group.toLong())
                            i += 2
                        }
                    }
                    return result.readUtf8()
                }
                if (address.size != 4) {
                    throw AssertionError("Invalid IPv6 address: '$host'")
                }
                return inetAddress.hostAddress
            }
            try {
                // IDN.toASCII converts internationalized labels to ASCII and throws
                // IllegalArgumentException for invalid ones, which gives null below.
                val result = IDN.toASCII(host).lowercase(Locale.US)
                if (result.isEmpty()) {
                    return null
                }
                var invalid = false
                for (c in result) {
                    // Control characters, DEL, non-ASCII characters and any of space, #, %, /, :,
                    // ?, @, [, \ and ] make the host invalid.
                    if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                        invalid = true
                        break
                    }
                }
                return if (invalid) null else result
            } catch (_: IllegalArgumentException) {
            }
            return null
        }

        @JvmStatic
        fun decodeIpv6(input: String, pos: Int, limit: Int): InetAddress? {
            val address = ByteArray(16)
            // b counts bytes filled. "::" reserves one zero group by advancing b by 2, and
            // compress records where the bytes after it begin so they can be moved to the end
            // later.
            var b = 0
            var compress = -1
            // Start of the last hex group read, kept so it can be re-read as the first IPv4 octet
            // when a "." follows.
            var groupOffset = -1
            var i = pos
            while (i < limit) {
                if (b == 16) {
                    return null
                }
                if (i + 2 <= limit && input.startsWith("::", i)) {
                    if (compress != -1) {
                        return null
                    }
                    i += 2
                    b += 2
                    compress = b
                    if (i == limit) {
                        break
                    }
                } else if (b != 0) {
                    // After the first group, each group must be preceded by ":", and a leading
                    // "::" is handled by the branch above.
                    if (input.startsWith(":", i)) {
                        i++
                    } else if (input.startsWith(".", i)) {
                        // An embedded IPv4 address fills the last four bytes.
                        val suffixOffset = b - 2
                        var addressIndex = suffixOffset
                        var index = groupOffset
                        var valid = false
                        suffix@ while (true) {
                            if (index < limit) {
                                if (addressIndex == 16) {
                                    break@suffix
                                }
                                if (addressIndex != suffixOffset) {
                                    if (input[index] != '.') {
                                        break@suffix
                                    }
                                    index++
                                }
                                var value = 0
                                var digitIndex = index
                                while (digitIndex < limit) {
                                    val c = input[digitIndex]
                                    if (c < '0' || c > '9') {
                                        break
                                    }
                                    // A digit after a leading zero makes the octet invalid, so
                                    // "01" is rejected, as is any value above 255.
                                    if (value == 0 && index != digitIndex) {
                                        break@suffix
                                    }
                                    value = value * 10 + c.code - '0'.code
                                    if (value > 255) {
                                        break@suffix
                                    }
                                    digitIndex++
                                }
                                if (digitIndex - index == 0) {
                                    break@suffix
                                }
                                address[addressIndex] = value.toByte()
                                addressIndex++
                                index = digitIndex
                            } else {
                                valid = addressIndex == suffixOffset + 4
                                break@suffix
                            }
                        }
                        if (!valid) {
                            return null
                        }
                        // Four octets replaced the two bytes already counted for the re-read
                        // group, so b advances two more. Nothing may follow the IPv4 part.
                        b += 2
                        break
                    } else {
                        return null
                    }
                }
                // Reads hex digits of either case up to the first other character, then stores the
                // group big-endian in the next two bytes.
                var value = 0
                groupOffset = i
                while (i < limit) {
                    val hexDigit = input[i].parseHexDigit()
                    if (hexDigit == -1) {
                        break
                    }
                    value = (value shl 4) + hexDigit
                    i++
                }
                val groupLength = i - groupOffset
                if (groupLength == 0 || groupLength > 4) {
                    return null
                }
                address[b++] = (value ushr 8 and 0xff).toByte()
                address[b++] = (value and 0xff).toByte()
            }
            // With "::" present, the bytes written after it move to the end and the gap is
            // zero-filled. For "1::2", bytes 4 and 5 holding 2 move to 14 and 15, and bytes 4 to
            // 13 become 0.
            if (b != 16) {
                if (compress == -1) {
                    return null
                }
                System.arraycopy(address, compress, address, 16 - (b - compress), b - compress)
                Arrays.fill(address, compress, compress + (16 - b), 0.toByte())
            }
            // getByAddress does no lookup. A 16-byte IPv4-mapped address comes back as an
            // Inet4Address, which is why toCanonicalHost also sees 4-byte results.
            return InetAddress.getByAddress(address)
        }

        @JvmStatic
        fun hexString(b: Byte): String {
            val result = CharArray(2)
            result[0] = HEX_DIGITS[b.toInt() shr 4 and 0xf]
            result[1] = HEX_DIGITS[b.toInt() and 0xf]
            return String(result)
        }

        @JvmStatic
        fun decodeHexDigit(c: Char): Int {
            return when (c) {
                in '0'..'9' -> c - '0'
                in 'a'..'f' -> c - 'a' + 10
                in 'A'..'F' -> c - 'A' + 10
                else -> throw IllegalArgumentException("Unexpected hex digit: $c")
            }
        }

        @JvmStatic
        fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
            for (i in 0 until byteCount) {
                if (a[i + aOffset] != b[i + bOffset]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // OR-ing offset and byteCount is negative exactly when either is negative, and
            // subtracting from size instead of adding avoids overflow. Size 10, offset 8 and
            // byteCount 3 throw, because only 2 bytes remain.
            if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        @JvmStatic
        fun showToast(context: Context, resId: Int, duration: Int) {
            if (isActivityAlive(context)) {
                android.widget.Toast.makeText(context, context.resources.getText(resId), duration).show()
            }
        }

        @JvmStatic
        fun showToast(context: Context, msg: String) {
            if (isActivityAlive(context)) {
                android.widget.Toast.makeText(context, msg, 0).show()
            }
        }

        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessageTemplate: String, type: Any?): Any {
            if (reference == null) {
                if (!errorMessageTemplate.contains("%s")) {
                    throw IllegalArgumentException("errorMessageTemplate has no format specifiers")
                }
                if (errorMessageTemplate.indexOf("%s") == errorMessageTemplate.lastIndexOf("%s")) {
                    val canonicalName = (type as Class<*>).canonicalName
                    throw NullPointerException(errorMessageTemplate.replace("%s", canonicalName!!))
                }
                throw IllegalArgumentException("errorMessageTemplate has more than one format specifier")
            }
            return reference
        }

        @JvmStatic
        fun checkRadix(radix: Int): Int {
            if (radix !in 2..36) {
                throw IllegalArgumentException("radix $radix was not in valid range ${2..36}")
            }
            return radix
        }

        @JvmStatic
        fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
            if (first == second) {
                return true
            }
            if (!ignoreCase) {
                return false
            }
            val upperFirst = Character.toUpperCase(first)
            val upperSecond = Character.toUpperCase(second)
            return upperFirst == upperSecond ||
                    Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
        }

        @JvmStatic
        fun isWhitespaceChar(c: Char): Boolean {
            // isSpaceChar adds Unicode space separators such as the no-break space U+00A0, which
            // isWhitespace excludes.
            return Character.isWhitespace(c) || Character.isSpaceChar(c)
        }

        /**
         * Decides by file extension alone and never forces a playlist fetch.
         */
        @JvmStatic
        fun resolveMedia(
            context: Context,
            resUrl: String,
            result: WebViewResult?,
            parser: AppConfig2
        ): WebViewResult {
            return INSTANCE.resolveMedia(context, resUrl, result, parser, false)
        }

        @JvmStatic
        fun setViewTreeLifecycleOwner(view: View, owner: androidx.lifecycle.LifecycleOwner?) {
            view.setTag(com.chartboost.sdk.R.id.view_tree_lifecycle_owner, owner)
        }

        @JvmStatic
        fun setViewTreeSavedStateRegistryOwner(view: View, owner: androidx.savedstate.SavedStateRegistryOwner?) {
            view.setTag(com.chartboost.sdk.R.id.view_tree_saved_state_registry_owner, owner)
        }

        @JvmStatic
        fun closeQuietly(dataSource: com.google.android.exoplayer2.upstream.DataSource?) {
            if (dataSource != null) {
                try {
                    dataSource.close()
                } catch (_: IOException) {
                }
            }
        }

        @JvmStatic
        fun compareNullable(a: Comparable<*>?, b: Comparable<*>?): Int {
            if (a === b) {
                return 0
            }
            if (a == null) {
                return -1
            }
            if (b == null) {
                return 1
            }
            @Suppress("UNCHECKED_CAST")
            return (a as Comparable<Any>).compareTo(b)
        }
    }

    // Calls the hidden View.setFrame through reflection.
    fun setFrameCompat(v: View, l: Int, t: Int, r: Int, b: Int) {
        // The lookup runs once per process because its cache lives in the companion. If it fails,
        // the method stays null and later calls do nothing.
        if (!setFrameLookedUp) {
            try {
                val theMethod: Method = View::class.java.getDeclaredMethod(
                    "setFrame",
                    *arrayOf<Class<*>?>(
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                )
                theMethod.isAccessible = true

                viewSetFrameMethod = theMethod
            } catch (e: NoSuchMethodException) {
                Log.i("ViewUtilsBase", "Failed to retrieve setFrame method", e)
            }
            setFrameLookedUp = true
        }

        // IllegalAccessException is ignored, while an exception thrown inside setFrame is rethrown
        // as a RuntimeException carrying the original cause.
        viewSetFrameMethod?.let { m ->
            try {
                m.invoke(v, l, t, r, b)
            } catch (_: IllegalAccessException) {
                // Ignore
            } catch (e: InvocationTargetException) {
                throw RuntimeException(e.cause)
            }
        }
    }

    /**
     * Writes View's mViewFlags directly, with the field looked up once and cached in the
     * companion; when the field is absent, calls do nothing.
     */
    fun setViewFlagsCompat(v: View, vis: Int) {
        if (!viewFlagsLookedUp) {
            try {
                viewFlagsField = View::class.java.getDeclaredField("mViewFlags")
                viewFlagsField!!.isAccessible = true
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ")
            }
            viewFlagsLookedUp = true
        }
        viewFlagsField?.let {
            try {
                val oldFlags: Int = it.getInt(v)
                // Only the visibility bits of mViewFlags are replaced.
                val mask = 0xc.inv()
                // Clearing 0xc removes any of the visibility values 0, 4 and 8, so flags 0x18 with
                // vis View.INVISIBLE (4) become 0x14.
                val newFlags: Int =
                    (oldFlags and mask) or vis

                it.setInt(v, newFlags)
            } catch (e: IllegalAccessException) {
                // Ignore
            }
        }
    }

    /**
     * Addresses starting with "http" are used as they are. Text starting with "/" is joined to the
     * scheme and authority of prefixUrl, and other text to prefixUrl up to its last "/". For a
     * prefix ending in /a/master.m3u8, "/x.m3u8" gives the path /x.m3u8 and "720/i.m3u8" gives
     * /a/720/i.m3u8. Text that still fails URL parsing returns null.
     */
    fun resolveUrl(url: String, prefixUrl: URL): URL? {
        var m3u8 = url
        if (!m3u8.startsWith("http")) {
            val prefix: String = prefixUrl.toString()
            val urlPrefix: String =
                if (url.startsWith("/")) "${prefixUrl.protocol}://${prefixUrl.authority}" else prefix.substring(0, prefix.lastIndexOf('/') + 1)
            val urlSuffix: String = url
            m3u8 = urlPrefix + urlSuffix
        }
        var playListStreamUrl: URL?
        try {
            playListStreamUrl = URL(m3u8)
        } catch (error: MalformedURLException) {
            error.printStackTrace()
            playListStreamUrl = null
        }
        return playListStreamUrl
    }

    /**
     * Each key of parser.stringSettings is compiled as a regular expression, and every match is
     * replaced by its value in the map's iteration order, so one replacement can change what later
     * keys match. The result then passes through Uri.parse and back to a string.
     */
    fun applyReplacements(fromUrl: String, parser: AppConfig2): String {
        var fromUrl1 = fromUrl
        parser.stringSettings.forEach {
            val key = it.key
            val dropFromUrl = it.value
            fromUrl1 = fromUrl1.replace(key.toRegex(), dropFromUrl)
        }
        val uri: Uri = Uri.parse(fromUrl1)
        val newUrl: String = uri.toString()
        return newUrl
    }

    /**
     * Returns the text after the last "attribute=" up to the next comma or the line's end, with
     * double and single quotes removed, or an empty string when the attribute is absent. In
     * #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360, the RESOLUTION value is "640x360".
     */
    fun getAttribute(line: String, attribute: String): String {
        var attributeValue = ""
        val startIndex = line.lastIndexOf(attribute + "=")
        if (startIndex != -1) {
            val endIndex = line.indexOf(",", startIndex + attribute.length + 1)
            val value = line.substring(
                startIndex + attribute.length + 1,
                if (endIndex >= 0 && endIndex >= startIndex + attribute.length + 1) endIndex else line.length
            )
            attributeValue = value.replace("\"", "").replace("'", "")
        }
        return attributeValue
    }

    /**
     * Returns the given resource unchanged.
     */
    override fun transcode(resource: com.bumptech.glide.load.engine.Resource<Any?>, options: com.bumptech.glide.load.Options): com.bumptech.glide.load.engine.Resource<Any?> {
        return resource
    }

    /**
     * Gives Gson a new empty LinkedTreeMap each time it needs a map object.
     */
    override fun construct(): Any {
        return LinkedTreeMap<Any, Any>()
    }
}
