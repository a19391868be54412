package g3

import android.content.Context
import app.ads.AdSettings

/** The More tab's rows, as the tab builds them from the config and the ad switch. */
class MenuManager(val context: Context, val adSettings: AdSettings) {
    val items = ArrayList<more.MoreMenuItem>()
}
