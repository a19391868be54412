/*
 * Holds an access token read by Gson, which fills expiresIn, accessToken and tokenType from their
 * snake_case keys; expiresAt has no such key and is the one property callers may write.
 */
package com.code.data.model.twitch

import com.google.gson.annotations.SerializedName
import java.util.Locale

class TwitchToken {
    var expiresAt: Long = 0

    @SerializedName("expires_in")
    var expiresIn: Long = 0
        private set

    @SerializedName("access_token")
    var accessToken: String = ""
        private set

    @SerializedName("token_type")
    private var tokenType: String = "bearer"

    /**
     * Any casing of "bearer", e.g. "BEARER", gives "Bearer"; any other token type is returned
     * unchanged.
     */
    fun getAuthorizationType(): String {
        return if (tokenType.lowercase(Locale.US) == "bearer") "Bearer" else tokenType
    }
}
