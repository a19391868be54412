package app.flavor

import app.media2.AppFlavor
import text.StringUtils

class TikTokFeatureCheck : AppFlavor {

    /**
     * Both arguments are literals, so every call returns the same result.
     */
    override fun isEnabled(): Boolean {
        return StringUtils.matches("tiktok", "_kc", false)
    }

}
