package com.code.domain.app.model

import java.util.ArrayList

class RequireLoginInfo {
    val rqLgnDtaWw: Boolean = false
    val rqLgnUAPC: Boolean = false
    val rqLgnUrl: String = ""
    val rqLgnRdUrl: String = ""
    val rqLgnCDs: List<String> = ArrayList()
    /**
     * Matches any text containing "sessionid=" or "user_id=" anywhere.
     */
    val rqLgnCSgdIPat: String = ".*(sessionid=|user_id=).*"
    private val rqLgnDtaUrl: String = ""

    // Whether the WebView route is taken, as the Instagram resolver reads it.
    val dataWw get() = rqLgnDtaWw

    // The sign-in's cookie addresses and signed-in pattern, as the sign-in screen reads them.
    val cookieNames get() = rqLgnCDs
    val sessionCookiePattern get() = rqLgnCSgdIPat
}
