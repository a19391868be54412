/*
 * Sets up MainActivity with hand-built collaborators and attaches a fresh MoreTabFragment to it,
 * so tests can read and click the tab's rows. Property initializers run top to bottom before init,
 * so rewards, being lateinit, is filled only in init once ads exists. Until then, only Provider
 * lambdas may mention it. init also parses the given JSON into the shared AppConfigHolder, and a
 * new graph replaces whatever an earlier graph stored. The row helpers lay out the tab's
 * RecyclerView at a fixed size so its row views exist.
 */
package com.code.app.view.more

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import app.download.provider.AppConfigHolder
import app.inject.ViewModelFactory
import app.mirevel.AppAdSettings
import app.mirevel.adController
import app.paging.FragmentNavigator
import app.reward.redeem.RewardAdManager
import com.code.app.view.main.MainActivity
import com.code.app.view.more.apps.MoreAppListViewModel
import com.code.app.view.main.reward.RewardProfileViewModel
import com.code.app.view.main.utils.AppAssetsManager
import com.code.domain.app.model.AppConfig
import com.google.gson.Gson
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy
import g3.MenuManager
import javax.inject.Provider
import localserver.LocalServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The More tab's part of the app's graph, joined as the start joins it: the billing manager, the
 * reward manager and the ad settings over them (the cycle broken by providers), the ad manager,
 * the navigator and the view models; MainActivity hosts the tab.
 */
class MoreGraph(configJson: String = "{}") {
    /**
     * setup() runs the activity's lifecycle before any collaborator below exists.
     */
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val context = activity.applicationContext!!
    val billing = BillingManager(context)
    lateinit var rewards: RewardAdManager
    /**
     * The lambdas read billing and rewards only when called, so rewards may still be unassigned
     * while these settings are built.
     */
    val adSettings = AppAdSettings(Provider { billing }, Provider { rewards })
    val ads = adController(adSettings)
    val navigator = FragmentNavigator(activity)
    val viewModels = ViewModelFactory(mapOf(
        MoreMenuViewModel::class.java to Provider<ViewModel> { MoreMenuViewModel() },
        MoreAppListViewModel::class.java to Provider<ViewModel> { MoreAppListViewModel() },
        RewardProfileViewModel::class.java to Provider<ViewModel> { RewardProfileViewModel().also { it.rewardAdManager = Lazy { rewards } } }
    ))

    init {
        // The framework's clock (DateUtils.isToday) reads the time the app's code reads.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        LocalServer.loadNativeLibraries()
        // With the default "{}", the parsed AppConfig has none of its fields set from JSON.
        AppConfigHolder.config = Gson().fromJson(configJson, AppConfig::class.java)
        // Built only after ads exists; from here on the lateinit rewards is readable.
        rewards = RewardAdManager(context, ads, Gson(), AppAssetsManager, navigator)
        // Swapped in after setup, so only work after this line uses this ad controller.
        activity.adManager = Lazy { ads }
        activity.vmFactory = Provider { viewModels }
        activity.onPageRequested() // the More tab's page
    }

    fun moreTab(): MoreTabFragment {
        // Every dependency is set before the transaction, because commitNow attaches the fragment
        // and creates its view at once.
        val fragment = MoreTabFragment()
        fragment.vmFactory = Provider { viewModels }
        fragment.menuManager = MenuManager(context, adSettings)
        fragment.iabManager = Provider { billing }
        fragment.rewardAdManager = Provider { rewards }
        fragment.navigator = Provider { navigator }
        activity.supportFragmentManager.beginTransaction().add(R.id.moreMenus, fragment).commitNow()
        // Drains what the fragment posted while being created, so its rows are built before a test
        // reads them.
        idle()
        return fragment
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun rows(fragment: MoreTabFragment): List<String> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.listView)!!
        // Measures and lays out the list at exactly 480 x 4000 px, so the RecyclerView creates
        // rows to fill that height; rows beyond it would not exist as children and would not be
        // listed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // A row without tvTitle yields the string "null", because toString on a null CharSequence?
        // gives "null".
        return (0 until list.childCount).map { (list.getChildAt(it) as ViewGroup).let { row -> row.findViewById<TextView>(R.id.tvTitle)?.text.toString() } }
    }

    /**
     * first throws NoSuchElementException when no laid-out row has the title's string, which fails
     * the calling test.
     */
    fun row(fragment: MoreTabFragment, title: Int): View = rowViews(fragment).first { it.findViewById<TextView>(R.id.tvTitle)?.text == context.getString(title) }

    fun rowViews(fragment: MoreTabFragment): List<View> {
        // Called only for its measure and layout; the titles are discarded, so the children read
        // below are current.
        rows(fragment)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.listView)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}

/** The texts of the shown views under [root]. */
fun texts(root: View): List<String> = when (root) {
    is TextView -> if (root.isShown) listOf(root.text.toString()) else emptyList()
    is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    else -> emptyList()
}
