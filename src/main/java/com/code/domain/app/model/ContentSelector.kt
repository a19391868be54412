/*
 * Per-site extraction settings: a content pattern, web-selector strings with optional delays,
 * block lists, login hints, and repost and share targets. Most short-named properties have private
 * setters and are read through longer alias getters. customView, pattern, wrapper, webSelector and
 * wsJn instead pair a public getter and setter over a short field. The aliases hold no state of
 * their own, so they always mirror their fields.
 */
package com.code.domain.app.model

class ContentSelector {
    var allowAds: Boolean = false
        private set
    var pat: ContentPattern? = null
        private set
    /**
     * erls and cv default to an empty string but are nullable, so readers may see either an empty
     * string or null.
     */
    var erls: String? = ""
        private set
    var ws: String = ""
        private set
    var cvEx: String? = null
        private set

    var cv: String? = ""
        private set
    var jnpes: List<String>? = null
        private set
    var useUAPC: Boolean = true
    var bl: ArrayList<String> = ArrayList()
        private set
    var rlgnIf: String? = null
        private set
    var patIf: String? = null
        private set
    /**
     * A nullable Boolean that defaults to true; videoAutoPlayOption passes null through unchanged,
     * so callers see three possible states.
     */
    private var vidAPl: Boolean? = true
    var rlgnfc: Boolean = false
        private set
    var rlgnInfo: RequireLoginInfo? = null
    var wsDla: Long? = null
        private set
    var wsjn: String? = null
        private set
    var wsjnDla: Long? = null
        private set
    var vidato: Boolean? = null
        private set
    var repostAppName: String? = null
        private set
    var repostAppPkg: String? = null
        private set
    var dlHl: Boolean = false
        private set
    var repostIntent: String? = null
        private set
    var repostAppPkgLite: String? = null
        private set
    /** The package a shared file goes to; none sends through the chooser. */
    var shareAppPkg: String? = null
        private set
    var bljn: ArrayList<String> = ArrayList()
        private set
    var wr: String = ""
        private set
    /**
     * Nullable with a default of false; getPatternLevel2 returns it as Boolean?, so null stays
     * distinct from false.
     */
    var patlv2: Boolean? = false
        private set
    var useWSPE: Boolean = true
        private set
    var parser: String = ""
    var useWSJNPE: Boolean = true
        private set

    /**
     * Only clears allowAds; nothing in the class sets it back to true.
     */
    fun disableAds() {
        allowAds = false
    }

    var customView: String?
        get() = cv
        set(customView) {
        this.cv = customView
    }

    /**
     * Overwrites cvEx with a fixed encoded value, replacing any value it held before;
     * customViewExtra then returns that value.
     */
    fun initCustomViewExtra() {
        cvEx =
            "x/1Xyj5hkTJqIL97AEKgTolUI0CWBNuP93GZX7FWL1rrpREQceSu8Jw0S74lgvEM/A6Hra1MfXWasCKmxtWKP4UJ5GPmWSCOj3/0S+ThegE="
    }

    var pattern: ContentPattern?
        get() = pat
        set(pattern) {
        this.pat = pattern
    }

    var wrapper: String
        get() = wr
        set(wrapper) {
        this.wr = wrapper
    }

    var webSelector: String
        get() = ws
        set(webSelector) {
        this.ws = webSelector
    }

    var wsJn: String?
        get() = wsjn
        set(wsJn) {
        this.wsjn = wsJn
    }

    // The names under which the code reads the JSON keys above.
    val customViewExtra get() = cvEx
    val errorLinks get() = erls
    val blockList get() = bl
    val blockListJn get() = bljn
    val jnPatternExceptions get() = jnpes
    val wsDelay get() = wsDla
    val wsJnDelay get() = wsjnDla
    val loginIf get() = rlgnIf
    val patternIf get() = patIf
    val contentPattern get() = pat
    val videoAutoPlayOption get() = vidAPl
    val isAllowAds get() = allowAds
    val isUseWSPE get() = useWSPE
    val isUseWSJNPE get() = useWSJNPE
    var isUseUAPC: Boolean
        get() = useUAPC
        /**
         * The property name starts with "is", so its setter would compile to setUseUAPC and clash
         * with the setter of useUAPC; JvmName gives it the distinct JVM name setIsUseUAPC.
         */
        @JvmName("setIsUseUAPC") set(value) { useUAPC = value }

    fun isDownloadHighlight() = dlHl

    fun getPatternLevel2() = patlv2
}
