/*
 * Describes one ad source and placement type. It looks up the app id, ad id and cache limit in a
 * string map of ad assets. Two requests are equal when all four identifying values match.
 */
package app.ads

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import logging.Logger
import mapping.AdTypeMapper
import app.media3.ActivityUtils
import java.util.Locale

class AdRequest2(
    context: Context,
    adAssets: HashMap<String, String>,
    adSourceName: String,
    placementType: Int = 8
) : AdRequestInfo {

    override val sourceName: String
    override val placementType: Int
    override val appId: String?
    val adId: String?
    private val deviceId: String?
    override var maxCache = 3

    init {
        this.sourceName = adSourceName
        this.placementType = placementType
        // For example, source "s" and a mapper name of "BANNER" give the key "s_banner". The ad id
        // is then read from "s_banner_id" and the cache limit from "s_banner_max_cache".
        val key = "${sourceName}_${AdTypeMapper.name(placementType).lowercase(Locale.US)}"
        appId = adAssets["${adSourceName}_app_id"]
        adId = adAssets["${key}_id"]
        // A missing or non-numeric value falls back to 3; "5" gives 5.
        maxCache = adAssets["${key}_max_cache"]?.let { it.toLongOrNull()?.toInt() } ?: 3

        @SuppressLint("HardwareIds")
        var androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // Empty or missing ids are left as they are. If hashing throws, the error is logged and
        // the raw id is kept.
        try {
            if (!androidId.isNullOrEmpty()) {
                androidId = ActivityUtils.md5(androidId).uppercase()
            }
        } catch (t: Exception) {
            Logger.d(t)
        }
        deviceId = androidId
        adAssets["${key}_id_test"]
    }

    override val id: String?
        get() = adId

    /**
     * Any AdRequestInfo can be equal, not only AdRequest2, as long as its app id, id, source name
     * and placement type match.
     */
    override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else if (other !is AdRequestInfo) {
            false
        } else appId == other.appId && adId == other.id && sourceName == other.sourceName && placementType == other.placementType
    }

    override fun hashCode(): Int {
        var hash = sourceName.hashCode()
        // Each step multiplies the running hash by 31 and adds the next field. The placement type
        // is folded in through the mapper's ordinal rather than the raw integer.
        hash = AdTypeMapper.ordinal(placementType) + hash * 31
        hash = appId.hashCode() + hash * 31
        return adId.hashCode() + hash * 31
    }
}
