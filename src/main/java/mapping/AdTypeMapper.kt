package mapping

/**
 * The ad placement types as the ad code passes them, 1 to 7 (see AdSourceHandler) and 8 for the app-open
 * ad: their ordinal and their name, which the asset keys use in lower case (for example
 * "admob_native_exit_id").
 */
object AdTypeMapper {
    private val names = arrayOf(
        "BANNER", "INTERSTITIAL", "NATIVE", "NATIVE_BANNER", "NATIVE_EXIT", "REWARDED", "SECOND_BANNER", "APP_OPEN"
    )

    fun ordinal(type: Int): Int = type - 1

    fun name(type: Int): String = names[ordinal(type)]

    fun check(type: Int): String = name(type)
}
