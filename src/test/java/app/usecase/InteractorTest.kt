/*
 * Tests ConnectivityAwareInteractor through an anonymous subclass whose repo is the string repo.
 * Both schedulers are trampoline, so execute runs the factory's Flowable and calls the callback
 * before it returns, which lets run read the result at once. When online, the repo's value passes
 * through. With no active network, the factory is never called and the callback gets a wrapped
 * NetworkException. Other errors arrive as messages for the user.
 */
package app.usecase

import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import app.exception.NetworkException
import app.exception.PageNotFoundException
import app.executor.PostExecutionThread
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InteractorTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val thread = object : PostExecutionThread {
        override val scheduler = Schedulers.trampoline()
    }
    /**
     * The string "repo" is what create receives, so the online test expects repo!.
     */
    private val interactor = object : ConnectivityAwareInteractor<String>(context, Schedulers.trampoline(), thread, "repo") {}

    private fun run(factory: FlowableFactory<String, String>): Pair<String?, Throwable?> {
        // Stays null to null if the callback is never called.
        var result: Pair<String?, Throwable?> = null to null
        interactor.execute(factory) { value, error -> result = value to error }
        return result
    }

    @Test
    fun onlineTheRepoFlowDeliversItsValue() {
        assertEquals("repo!" to null, run(object : FlowableFactory<String, String> {
            override fun create(repo: String) = Flowable.just("$repo!")
        }))
    }

    @Test
    fun offlineFailsFastWithoutCallingTheRepo() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the interactor treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        var called = false
        val (value, error) = run(object : FlowableFactory<String, String> {
            override fun create(repo: String): Flowable<String> { called = true; return Flowable.just(repo) }
        })
        assertFalse(called)
        assertNull(value)
        assertEquals("No connection", error!!.message)
        assertTrue(error.cause is NetworkException)
    }

    @Test
    fun errorsReachTheCallerAsMessagesForTheUser() {
        fun messageFor(e: Throwable) = run(object : FlowableFactory<String, String> {
            override fun create(repo: String) = Flowable.error<String>(e)
        }).second!!.message
        // A known exception gets its own message; anything else, such as IllegalStateException,
        // gets the generic one.
        assertEquals("Data object not found", messageFor(PageNotFoundException()))
        assertEquals("An error has occurred. Please try again!", messageFor(IllegalStateException("x")))
    }
}
