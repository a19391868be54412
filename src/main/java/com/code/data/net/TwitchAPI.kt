package com.code.data.net

/**
 * Client credentials of the Twitch calls, Base64 encoded; the callers decode them. These are local
 * stand-in values for the local server (stubs/server), not the app's.
 */
object TwitchAPI {
    fun getCid() = "bG9jYWwtY2xpZW50"

    fun getSid() = "bG9jYWwtc2VjcmV0"

    fun getCidKC() = "bG9jYWwta2MtY2xpZW50"

    fun getSidKC() = "bG9jYWwta2Mtc2VjcmV0"
}
