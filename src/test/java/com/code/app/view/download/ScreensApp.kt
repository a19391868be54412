package com.code.app.view.download

import android.app.Application
import app.ads.AdManager
import app.download.DownloadPresenter
import util.ScreenComponent
import javax.inject.Provider

/** Test helper: an application that hands the screens the graph's parts, as MainApplication does with the start's graph. */
class ScreensApp : Application(), ScreenComponent {
    var presenter: (() -> DownloadPresenter)? = null
    var ads: AdManager? = null

    override fun downloadPresenter(): DownloadPresenter = presenter!!()

    override val adManagerProvider: Provider<AdManager> get() = Provider { ads!! }
}
