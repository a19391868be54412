package d2

import android.content.Context
import util.ScreenComponent

/** The custom views' way to the app's graph (util.getAppComponent). */
object ListFactory {
    fun getAppComponent(context: Context): ScreenComponent? = util.getAppComponent(context)
}
