/*
 * Reports whether the device has a usable network, either overall or on one transport, by asking
 * ConnectivityManager. Each check combines two sources. On API 23 and newer, the active network's
 * capabilities count if they are validated and, for transport checks, match the transport. On any
 * API level, the legacy activeNetworkInfo counts if it is connected or connecting and, for
 * transport checks, of the matching type. isConnected falls back to the transport checks only when
 * its own test fails, and no method keeps state, fetching the service again on each call.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {

    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var btValidated = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // With no active network the capabilities are null, so the result is false rather than
            // an exception.
            btValidated = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
        }
        // Either source is enough; for example, a network that reports connecting but is not yet
        // validated still counts as connected.
        var isConnected = btValidated || connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
        if (!isConnected) {
            // Tried in the order wifi, cellular, ethernet; evaluation stops at the first one that
            // returns true.
            isConnected = isWifiConnected(context) || isCellularConnected(context) || isEthernetConnected(context)
        }
        return isConnected
    }

    /**
     * returns true if there is an ethernet connection
     */
    fun isEthernetConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var btValidated = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Needs both validation and the ethernet transport, so a validated wifi network gives
            // false here.
            btValidated = (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false) &&
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ?: false
        }
        val activeNetwork = connectivityManager.activeNetworkInfo
        // The == true test already rules out null, which lets activeNetwork.type be read without
        // another null check.
        return btValidated || (activeNetwork?.isConnectedOrConnecting == true && activeNetwork.type == ConnectivityManager.TYPE_ETHERNET)
    }

    /**
     * returns true if there is a wifi connection
     */
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var btValidated = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Same shape as the ethernet check, filtered to the wifi transport.
            btValidated = (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false) &&
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
        }
        val activeNetwork = connectivityManager.activeNetworkInfo
        return btValidated || (activeNetwork?.isConnectedOrConnecting == true && activeNetwork.type == ConnectivityManager.TYPE_WIFI)
    }

    /**
     * returns true if there is a cellular connection
     */
    private fun isCellularConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var btValidated = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Same shape again for cellular; the legacy branch below matches TYPE_MOBILE.
            btValidated = (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false) &&
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
        }
        val activeNetwork = connectivityManager.activeNetworkInfo
        return btValidated || (activeNetwork?.isConnectedOrConnecting == true && activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
    }

}
