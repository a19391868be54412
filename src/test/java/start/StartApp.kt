package start

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.code.app.downloader.manager.DownloadService
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.MainActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import localserver.LocalServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * The start command (README): `mvn -B -ntp test -Dtest=StartApp [-Dlink=URL]`. Robolectric hosts
 * the app: the stand-in server of stubs/server serves target/start-server (with the app's config),
 * MainApplication starts, the download service answers the app's binding as the system would, and
 * the launcher MainActivity opens. It prints the visible screen (texts and ids of the shown views)
 * and writes target/start-screen.png, then the More tab; with a link (a path such as /media/sample.mp4 is one on the local
 * server) it shares the link into the app, prints the add-download dialog, downloads and prints
 * the list (target/start-link.png). Not a test of the build: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app = RuntimeEnvironment.getApplication()

    private fun run(millis: Long, until: () -> Boolean = { false }) {
        repeat((millis / 100).toInt()) {
            if (until()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
    }

    @Test
    fun start() {
        // The device's storage, which holds the download folder: 64 GiB, 20 GiB of them free, as a phone has.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null)!!, 16_777_216, 5_242_880, 5_242_880)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.pref_key_download_location), File(app.getExternalFilesDir(null), "Download").absolutePath).apply()
        val service = Robolectric.buildService(DownloadService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), service.get().onBind(Intent(app, DownloadService::class.java)))

        val controller = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val activity = controller.get()
        run(3000)
        show("Launcher (${app.javaClass.name}, ${activity.javaClass.name})", activity.window.decorView, "target/start-screen.png")
        activity.findViewById<View>(R.id.tabMore)!!.performClick()
        run(500)
        show("More tab", activity.window.decorView, "target/start-more.png")
        activity.findViewById<View>(R.id.tabDownloads)!!.performClick()

        val link = System.getProperty("link")?.takeIf { it.isNotBlank() } ?: return finish(service, server)
        val url = if (link.startsWith("/")) server.url + link else link
        // The user shares the link from another app: the launcher gets it.
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url))
        val dialog = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tvInfo) != null } as AlertDialog? }
        run(20_000) { dialog()?.findViewById<TextView>(R.id.tvInfo)?.text?.toString() == url }
        val shown = dialog() ?: return finish(service, server)
        show("Shared link: $url", shown.window!!.decorView, null)
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val list = activity.supportFragmentManager.findFragmentById(R.id.downloadList) as DownloadListFragment
        run(30_000) { list.adapter?.items?.any { it.update.downloadUrl == url && it.update.status.name in setOf("COMPLETED", "FAILED") } == true }
        run(500)
        show("After the download", activity.window.decorView, "target/start-link.png")
        finish(service, server)
    }

    companion object {
        lateinit var server: LocalServer

        /**
         * The stand-in server starts before MainApplication (Robolectric runs this in the sandbox
         * before it creates the first test's application), so the app's config server is this one.
         */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            val root = File("target/start-server").apply { File(this, "media").mkdirs(); File(this, "apps/TikkerDownloader").mkdirs() }
            File(root, "media/sample.mp4").writeBytes(ByteArray(48_000) { (it % 251).toByte() })
            // The served config: the More rows that it adds.
            File(root, "apps/TikkerDownloader/configs.json").writeText("""{"site":"${'$'}{local.server.url}/","facebookUrl":"${'$'}{local.server.url}/facebook",
                "appListTitle":"Other apps","apps":[{"title":"Sample app","link":"${'$'}{local.server.url}/app"}]}""")
            server = LocalServer(root).start()
        }
    }

    private fun finish(service: org.robolectric.android.controller.ServiceController<DownloadService>, server: LocalServer) {
        service.destroy()
        server.stop()
    }

    /** Prints the shown views under [root] (id and text) and writes its screenshot. */
    private fun show(title: String, root: View, png: String?) {
        println("==== $title")
        if (png != null) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 480, 800)
        }
        print(root, 0)
        png ?: return
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(png).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("==== screenshot: ${File(png).absolutePath}")
    }

    private fun print(view: View, depth: Int) {
        if (!view.isShown) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        var next = depth
        if (id != null || text != null) {
            println("  ".repeat(depth) + listOfNotNull(id?.let { "#$it" }, view.javaClass.simpleName, text?.let { "\"${it.replace("\n", " ")}\"" }).joinToString(" "))
            next++
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), next)
    }
}
