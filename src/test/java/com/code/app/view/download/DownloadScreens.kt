package com.code.app.view.download

import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadItem
import app.download.DownloadListViewModelFactory
import app.inject.ViewModelFactory
import app.media.MediaInteractor
import app.reporting.ErrorReport
import com.code.app.downloader.manager.DownloadHarness
import com.code.app.view.more.MoreGraph
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy
import javax.inject.Provider

/**
 * Test helper: the download list as the app joins it: MainActivity hosts the fragment, whose view
 * model comes from the graph's DownloadListViewModelFactory over the download service's client
 * (DownloadHarness: the service in this process, files served from 127.0.0.1), with the ads and
 * rewards of the More tab's graph.
 */
class DownloadScreens {
    val harness = DownloadHarness().start()
    // The More tab's graph (its activity hosts the list) comes when the list starts.
    val graph by lazy { MoreGraph() }
    val context = harness.context
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    val errors = ArrayList<Throwable>()
    lateinit var fragment: DownloadListFragment

    fun start(): DownloadListFragment {
        preferences.edit().putString(context.getString(R.string.pref_key_download_location), harness.downloadFolder.absolutePath).apply()
        val viewModels = ViewModelFactory(mapOf(DownloadListViewModel::class.java to DownloadListViewModelFactory(
            Provider { preferences }, Provider { context }, Provider { MediaInteractor(context) }, Provider { harness.client }
        ) as Provider<ViewModel>))
        // The activity's view models: the add-download dialog's file list beside the More tab's.
        val activityModels = ViewModelFactory(graph.viewModels.creators + mapOf(
            com.code.app.view.download.filelist.FileInfoListViewModel::class.java to Provider<ViewModel> { com.code.app.view.download.filelist.FileInfoListViewModel() }))
        graph.activity.vmFactory = Provider { activityModels }
        fragment = DownloadListFragment().also {
            it.vmFactory = Provider { viewModels }
            it.preferences = Lazy { preferences }
            it.adManager = Lazy { graph.ads }
            it.rewardAdManager = Lazy { graph.rewards }
            it.errorReport = Lazy { object : ErrorReport { override fun report(e: Throwable) { errors.add(e) } } }
            it.analytics = Lazy { graph.billing }
            it.downloaderProvider = Lazy { harness.client }
        }
        graph.activity.supportFragmentManager.beginTransaction().add(R.id.downloadList, fragment).commitNow()
        // The list binds 100 ms after its views, and its first page is asked for 300 ms later.
        harness.await { fragment.adapter?.attachedRecyclerView != null && fragment.viewModel.reset.value != null }
        return fragment
    }

    val adapter get() = fragment.adapter!!

    val list: RecyclerView get() = fragment.requireView().findViewById(R.id.listView)!!

    /** The rows as laid out: each row's views by id. */
    fun rows(): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.progressBar) != null }
    }

    fun text(row: View, id: Int) = row.findViewById<TextView>(id)!!.text.toString()

    fun items(): List<DownloadItem> = adapter.items.toList()

    fun uids() = items().map { it.update.downloadUid }

    /** Clicks the button titled [title] of the sheet shown last. */
    fun clickSheetButton(title: Int) {
        val dialog = ShadowDialog.getLatestDialog()!!
        val text = context.getString(title)
        fun find(v: View): View? = when {
            v is android.widget.TextView && v.text.toString().equals(text, true) -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var button = find(dialog.window!!.decorView)!!
        while (!button.hasOnClickListeners()) button = button.parent as View
        button.performClick()
        harness.idle()
    }

    fun stop() {
        // The free-space poll posts to the main thread each second; stopped, none reaches the next test.
        if (::fragment.isInitialized) fragment.disposable?.dispose()
        harness.stop()
    }
}

/** The texts of the shown views under [root]. */
fun shownTexts(root: View): List<String> = when (root) {
    is TextView -> if (root.isShown) listOf(root.text.toString()) else emptyList()
    is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
    else -> emptyList()
}
