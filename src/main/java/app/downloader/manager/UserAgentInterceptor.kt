package app.downloader.manager

import android.os.Build
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * An interceptor responsible for adding a User-Agent header to outgoing HTTP requests.
 * The User-Agent string is built from the Android version, the device model and the
 * build display version.
 *
 * @property context The context used to access resources and system information.
 */
class UserAgentInterceptor(private val context: Context) : Interceptor {
    /**
     * Runs for every request, so the header reflects current resources and build values.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any User-Agent already set; the three arguments must match the
        // placeholder order in user_agent_string.
        val newRequest = chain.request().newBuilder()
            .header(
                name = "User-Agent",
                value = context.getString(
                    R.string.user_agent_string,
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    Build.DISPLAY
                )
            )
            .build()
        return chain.proceed(request = newRequest)
    }
}
