package app.social.service

import android.content.Context
import androidx.preference.PreferenceManager
import app.di2.HttpClientProvider
import app.di2.StaticServerApiProvider
import app.download.provider.AppConfigHolder
import app.download.provider.DataUtils
import app.executor.PostExecutionThread
import app.media.extract.ScrapeDeps
import app.media2.ConfigApi
import com.code.app.view.main.utils.AppAssetsManager
import com.code.domain.app.model.AppConfig
import com.google.gson.Gson
import db.DelayedExecutor
import io.reactivex.rxjava3.schedulers.Schedulers
import localserver.LocalServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import app.config.AppConfig as ConfigUseCase

@RunWith(RobolectricTestRunner::class)
class AppConfigRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = LocalServer(File("src/test/resources/server")).start()

    @After
    fun tearDown() = server.stop()

    private fun holder(): AppConfigHolder {
        LocalServer.loadNativeLibraries()
        val thread = object : PostExecutionThread {
            override val scheduler = Schedulers.trampoline()
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val client = HttpClientProvider(DelayedExecutor(), Provider { context }, Provider { preferences }).get() as OkHttpClient
        val api = StaticServerApiProvider(DelayedExecutor(), Provider { client }, Provider { Gson() }, Provider { AppAssetsManager }).get() as ConfigApi
        val repository = AppConfigRepository(ScrapeDeps(context, api, DataUtils()))
        return AppConfigHolder(context, ConfigUseCase(Schedulers.trampoline(), thread, repository))
    }

    /** Runs the holder's update and waits for the config server's answer; gives its error. */
    private fun update(): Throwable? {
        val answered = CountDownLatch(1)
        var error: Throwable? = null
        holder().update(false) { _, e ->
            error = e
            answered.countDown()
        }
        assertTrue(answered.await(10, TimeUnit.SECONDS))
        return error
    }

    @Test
    fun theServersConfigIsDecryptedKeptAndReadBackWhenOffline() {
        update()
        val config = AppConfigHolder.config
        assertEquals(7, config.versionCode)
        // Fields the server encrypted under the native stand-in's key come back decoded.
        assertEquals("${server.url}/pinterest.com/pin/%s/", config.pinterestSelector!!.pattern!!.patDirUrl)
        assertTrue(config.redditSelector!!.rlgnInfo!!.dataWw)
        assertTrue(File(context.filesDir, "configs.json").exists())

        server.stop()
        AppConfigHolder.config = AppConfig()
        val error = update()
        // The saved copy is read; the config server cannot be reached.
        assertEquals(7, AppConfigHolder.config.versionCode)
        assertTrue(error != null)
    }
}
