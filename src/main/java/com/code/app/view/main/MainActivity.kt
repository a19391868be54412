package com.code.app.view.main

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.ads.AdManager
import app.download.provider.AppConfigHolder
import app.view.firstopen.AdContainerBuilder
import app.view.firstopen.ExitDialogHandler
import app.view.firstopen.FinishActivityClick
import app.view.firstopen.SheetAdBuilder
import com.code.app.sheetview.SheetView
import com.quatera.lib.DefaultBannerAdDisplayView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy

/**
 * The launcher. It holds the More tab (R.id.moreMenus) and the screens opened over it
 * (R.id.mainContentOver), and Back asks before leaving (the exit sheet with its ad card). The start
 * (MainApplication, the graph, the download list, shared links) completes it.
 */
class MainActivity : AppCompatActivity() {

    lateinit var adManager: Lazy<AdManager>
    lateinit var preferences: Lazy<SharedPreferences>
    var bannerAdView: DefaultBannerAdDisplayView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else showExitSheet()
            }
        })
    }

    /**
     * Exit type 1: the native exit-ad card and an exit button; otherwise an exit button beside the
     * ad's call-to-action. Closing the sheet any other way loads the next exit ad.
     */
    fun showExitSheet() {
        val sheet = SheetView.create(this).setMessageRes(R.string.title_exit)
        val container = sheet.container ?: return
        if (AppConfigHolder.config.exitType == 1) {
            AdContainerBuilder(this).invoke(container)
            sheet.setTitle(R.string.btn_exit, R.drawable.ic_close_24px, onClick = FinishActivityClick(this))
        } else {
            val adCard = FrameLayout(this)
            container.addView(adCard)
            SheetAdBuilder(this, sheet, adCard).invoke(container)
        }
        sheet.show(ExitDialogHandler(this))
    }
}
