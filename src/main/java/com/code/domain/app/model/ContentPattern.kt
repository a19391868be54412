/*
 * Holds per-site URL patterns as nullable strings with private setters, plus patExtra for further
 * named patterns; regex simply returns patShortUrl under another name.
 */
package com.code.domain.app.model

class ContentPattern {
    var patPostId: String? = null
        private set
    var patPostIdLevel2: String? = null
        private set
    var patShortUrl: String? = null
        private set
    var patDirUrl: String? = null
        private set
    var patSupportUrl: String? = null
        private set
    var patExtra: HashMap<String, String>? = null
        private set

    // The short-link pattern, as the Pinterest resolver reads it.
    val regex get() = patShortUrl
}
