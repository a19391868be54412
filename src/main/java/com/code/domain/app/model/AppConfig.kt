/*
 * Holds app-wide settings: version and forced-update data, rating and review prompts, ad-source
 * lists, links, promoted apps and one ContentSelector per supported site. Properties can be read
 * publicly but almost all are written only inside the class. The defaults describe a config with
 * no real data: versionCode starts at EMPTY_CONFIG_VERSION and every ad-source list starts with
 * the same two entries. Per-site selectors are stored under short field names and read through the
 * longer alias getters near the end.
 */
package com.code.domain.app.model

class AppConfig {
    var versionName: String = "1.0.0"
        private set
    /**
     * Defaults to EMPTY_CONFIG_VERSION (-1), so comparing against that constant tells a default
     * instance apart from one that carries a real version code.
     */
    var versionCode: Int = EMPTY_CONFIG_VERSION
        private set

    var rwdCf: String? = null
        private set
    var rwdBis: String? = null
        private set

    var fullscreenAdSources: ArrayList<String> = ArrayList()
        private set
    var nativeBannerAdSources: ArrayList<String> = ArrayList()
        private set
    var bannerAdSources: ArrayList<String> = ArrayList()
        private set
    var nativeDetailsAdSources: ArrayList<String> = ArrayList()
        private set
    var rewardedAdSources: ArrayList<String> = ArrayList()
        private set
    var enabledAdSources: ArrayList<String> = ArrayList()
        private set
    var hasRqLgn: Boolean = false
        private set
    var forceUpdate: Boolean = false
        private set
    /**
     * Together with forceUpdate (false) and forceUpdateCancellable (true), the default of 0 leaves
     * the forced-update settings switched off.
     */
    var forceUpdateVersion: Int = 0
        private set
    var forceUpdateCancellable: Boolean = true
        private set
    var updateUrl: String? = null
        private set
    var updateTitle: String? = null
        private set
    var updateMessage: String? = null
        private set
    var appStoreUrl: String? = null
        private set
    var showRating: Boolean = true
        private set
    /**
     * Unlike the ad-source lists, the review lists default to null, so readers must handle a
     * missing list.
     */
    var reviewMessages: ArrayList<String>? = null
        private set
    var reviewTitles: ArrayList<String>? = null
        private set
    var privacy: String? = null
        private set
    var site: String? = null
        private set
    var developerSite: String? = null
        private set
    var twitterUrl: String? = null
        private set
    var facebookUrl: String? = null
        private set
    var appListTitle: String? = null
        private set
    var apps: ArrayList<App> = ArrayList()
        private set

    /**
     * All selectors start as null, and the alias getters return these same references, so a
     * missing site entry reads as null there too.
     */
    var tws: ContentSelector? = null
        private set
    var fbs: ContentSelector? = null
        private set
    var pis: ContentSelector? = null
        private set
    var ins: ContentSelector? = null
        private set
    var rits: ContentSelector? = null
        private set
    var tiks: ContentSelector? = null
        private set
    var twchs: ContentSelector? = null
        private set
    var tbls: ContentSelector? = null
        private set
    var nimtv: ContentSelector? = null
        private set
    var oml: ContentSelector? = null
        private set
    var bya: ContentSelector? = null
        private set

    var promotion: Promotion? = null
        private set
    var adSeed: Int = 8
        private set
    var forceRatingMax: Int = -1 // Initialized to -1
        private set
    var forceRatingSkips: Int = 2
        private set
    var launchMax: Int = 1
        private set
    var actionMax: Int = 1
        private set
    var exitType: Int = 1
        private set
    var reviewMsg: Boolean = false
        private set
    var forceRating: Boolean = false
        private set
    private var pisWsOnl = false

    private var pinterestPinPattern: String? = null
    private var pinterestPinDirectUrl: String? = null
    private var pinterestPinShortUrl: String? = null
    var instagramVideoPattern: String? = null
        private set
    private var reviewApi: Boolean = true
    var prefReso: Boolean = true
        private set

    /** Whether a chosen image resolution is kept as the preferred one. */
    fun shouldRememberResolution(): Boolean = prefReso
    var adFeedBigMedia: Boolean = true
        private set
    var adFeedFirstItem: Int = 10
        private set
    var adFeedRotateNumber: Int = 10
        private set
    private var enableExcl: Boolean = true
    /**
     * Defaults to a single entry, a five-star label.
     */
    var reviewButtons: ArrayList<String> =
        arrayListOf("[ ⭐⭐⭐⭐⭐ ]")
        private set
    var review5: Boolean = true
        private set

    var reviewFbk: Int = 3
        private set

    /**
     * Each ad-source list except enabledAdSources is replaced here by a fresh list, so its
     * initializer above is discarded; enabledAdSources keeps its original list and has the two
     * entries appended to it. Every list ends up with the same two entries in the same order.
     */
    init {
        enabledAdSources.add("admob")
        enabledAdSources.add("applovin")

        bannerAdSources = ArrayList()
        bannerAdSources.add("admob")
        bannerAdSources.add("applovin")

        fullscreenAdSources = ArrayList()
        fullscreenAdSources.add("admob")
        fullscreenAdSources.add("applovin")

        nativeDetailsAdSources = ArrayList()
        nativeDetailsAdSources.add("admob")
        nativeDetailsAdSources.add("applovin")

        nativeBannerAdSources = ArrayList()
        nativeBannerAdSources.add("admob")
        nativeBannerAdSources.add("applovin")

        rewardedAdSources = ArrayList()
        rewardedAdSources.add("admob")
        rewardedAdSources.add("applovin")
    }

    // The selectors under the names the resolvers read them by (the fields keep the JSON keys).
    val instagramSelector get() = ins
    /**
     * Each alias is a computed getter with no backing field, so it always returns the current
     * value of its short-named field.
     */
    val facebookSelector get() = fbs
    val tiktokSelector get() = tiks
    val pinterestSelector get() = pis
    val twitterSelector get() = tws
    val twitchSelector get() = twchs
    val redditSelector get() = rits
    val tumblrSelector get() = tbls
    val bypassSelector get() = bya
    val nimTvSelector get() = nimtv
    val omlSelector get() = oml

    companion object {
        /**
         * Being const, it is a compile-time constant that can be used wherever a constant
         * expression is required.
         */
        const val EMPTY_CONFIG_VERSION: Int = -1
    }
}
