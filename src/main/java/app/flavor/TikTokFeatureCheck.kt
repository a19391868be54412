/*
 * AppFlavor whose isEnabled is false, because the fixed literal never ends with that suffix.
 */
package app.flavor

import app.media2.AppFlavor


class TikTokFeatureCheck : AppFlavor {

    override fun isEnabled(): Boolean {
        return "tiktok".endsWith("_kc", false)
    }

}
