package com.code.data.model.twitch

import fd.b_2
import java.util.Locale

class TwitchToken {
    var expiresAt: Long = 0

    @b_2("expires_in")
    var expiresIn: Long = 0
        private set

    @b_2("access_token")
    var accessToken: String = ""
        private set

    @b_2("token_type")
    private var tokenType: String = "bearer"

    fun getAuthorizationType(): String {
        return if (tokenType.lowercase(Locale.US) == "bearer") "Bearer" else tokenType
    }
}
