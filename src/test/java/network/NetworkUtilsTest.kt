package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkUtilsTest {

    @Test
    fun connectivityFollowsTheActiveNetwork() {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        fun active(type: Int, state: NetworkInfo.State) = connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, state))

        active(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED)
        assertTrue(NetworkUtils.isConnected(context))
        assertFalse(NetworkUtils.isWifiConnected(context))

        active(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING)
        assertTrue(NetworkUtils.isWifiConnected(context))

        active(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED)
        assertFalse(NetworkUtils.isConnected(context))
    }
}
