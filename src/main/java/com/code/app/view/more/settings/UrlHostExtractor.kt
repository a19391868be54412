package com.code.app.view.more.settings

import android.net.Uri

/**
 * Reduces a URL to its host; input with no parsable host, such as a bare hostname, is returned
 * unchanged.
 */
object UrlHostExtractor : (String) -> String {

    override fun invoke(it: String): String {
        var host: String? = null
        try {
            host = Uri.parse(it).host
        } catch (e: Throwable) {
            // Not a parsable URI, fall back to the raw input
        }
        return host ?: it
    }
}
