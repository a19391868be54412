package util

import android.content.Context
import android.content.res.Resources
import app.ads.AdManager
import app.download.DownloadPresenter
import javax.inject.Provider

/** [dp] in pixels of this screen. */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

/**
 * What the screens take from the app's graph: the add-download dialog and the ads. The
 * application that holds the graph implements it.
 */
interface ScreenComponent {
    fun downloadPresenter(): DownloadPresenter

    val adManagerProvider: Provider<AdManager>
}

/** The graph of the app that [context] belongs to; null when its application holds none. */
fun getAppComponent(context: Context?): ScreenComponent? = context?.applicationContext as? ScreenComponent
