package app.social.service

import android.content.Context
import android.os.Looper
import androidx.preference.PreferenceManager
import app.di2.HttpClientProvider
import app.di2.StaticServerApiProvider
import app.download.provider.AppConfigHolder
import app.download.provider.DataUtils
import app.executor.PostExecutionThread
import app.media.extract.ScrapeDeps
import app.media2.ConfigApi
import app.scrape.RecordingWebView
import com.code.app.view.main.utils.AppAssetsManager
import com.google.gson.Gson
import db.DelayedExecutor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subscribers.TestSubscriber
import localserver.LocalServer
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import app.config.AppConfig as ConfigUseCase

/**
 * The app's objects joined as the app's graph joins them, against the local server that serves
 * src/test/resources/server; helpers to play the scraper's pages.
 */
class TestGraph {
    val server = LocalServer(File("src/test/resources/server")).start()
    val context: Context = RuntimeEnvironment.getApplication()
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)!!
    val mainThread = object : PostExecutionThread {
        override val scheduler = AndroidSchedulers.mainThread()
    }
    val client = HttpClientProvider(DelayedExecutor(), Provider { context }, Provider { preferences }).get() as OkHttpClient
    val dataUtils = DataUtils()

    init {
        LocalServer.loadNativeLibraries()
    }

    fun configHolder(): AppConfigHolder {
        val thread = object : PostExecutionThread {
            override val scheduler = Schedulers.trampoline()
        }
        val api = StaticServerApiProvider(DelayedExecutor(), Provider { client }, Provider { Gson() }, Provider { AppAssetsManager }).get() as ConfigApi
        return AppConfigHolder(context, ConfigUseCase(Schedulers.trampoline(), thread, AppConfigRepository(ScrapeDeps(context, api, dataUtils))))
    }

    /** Runs the holder's update and waits for the config server's answer; gives its error. */
    fun updateConfig(): Throwable? {
        val answered = CountDownLatch(1)
        var error: Throwable? = null
        configHolder().update(false) { _, e ->
            error = e
            answered.countDown()
        }
        assertTrue(answered.await(10, TimeUnit.SECONDS))
        return error
    }

    /** The next page that the scrape engine sets up (the main thread runs meanwhile). */
    fun awaitPage(after: Int): RecordingWebView {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (RecordingWebView.configured.size > after) return RecordingWebView.configured[after]
            Thread.sleep(10)
        }
        throw AssertionError("no page was set up")
    }

    /** Waits for the stream's first [count] values while the main thread runs. */
    fun <T : Any> awaitValues(subscriber: TestSubscriber<T>, count: Int) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (subscriber.values().size >= count) return
            Thread.sleep(10)
        }
        throw AssertionError("the stream gave ${subscriber.values().size} values")
    }

    /** Waits for the stream's end while the main thread runs. */
    fun <T : Any> await(subscriber: TestSubscriber<T>): TestSubscriber<T> {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (subscriber.await(10, TimeUnit.MILLISECONDS)) return subscriber
        }
        throw AssertionError("the stream did not end")
    }
}
