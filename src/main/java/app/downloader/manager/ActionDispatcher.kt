/*
 * Forwards callbacks from several interfaces to one stored target object. Each override casts
 * target to the type it expects and calls into it. The constructor's type code is read only by c,
 * where it picks a branch; the other overrides ignore it. An instance therefore works only through
 * the override whose cast matches the target it was built with, and any other call fails with
 * ClassCastException.
 */
package app.downloader.manager

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.settings.SettingsActivity
import d8.h1_2
import d8.i1_2
import d8.j0_2
import d8.j1_2
import app.scrape.WebViewScrapper
import app.util.AppUtils

/**
 * target is the object every override forwards to; type matters only when c is called.
 */
class ActionDispatcher(private val target: Any, private val type: Int) :
    ff.n_2, Toolbar.OnMenuItemClickListener, cg.a_2, a8.b_2.a_2, ea.o_2.a_2, cc.a_2 {

    /**
     * Each branch casts target to that branch's item class and event to j1_2.c_2, then calls the
     * event with the item; for example, type 5 passes item.g to C and then to J, in that order.
     */
    override fun c(event: Any?) {
        when (type) {
            4 -> {
                val task = this.target as f8.d_2
                val view = event as j1_2.c_2
                val sentinel = j0_2.o0
                view.e0(task)
            }
            5 -> {
                val item = this.target as h1_2
                val view = event as j1_2.c_2
                val sentinel = j0_2.o0
                view.C(item.g)
                view.J(item.g)
            }
            6 -> {
                val item = this.target as x8.a_2
                (event as j1_2.c_2).x(item)
            }
            7 -> {
                val item = this.target as i1_2
                val view = event as j1_2.c_2
                val sentinel = i8.a_2.b
                view.o0(item)
            }
            else -> {
                android.support.v4.media.d_2.h(this.target)
                val view = event as j1_2.c_2
                val sentinel = i8.a_2.b
                throw NullPointerException()
            }
        }
    }

    /**
     * Treats target as a three-argument callback and calls it with null, 0L and whatever a()
     * returns on the we.c_2 event.
     */
    override fun e(arg: Any?) {
        @Suppress("UNCHECKED_CAST")
        val callback = this.target as (Any?, Long, Any?) -> Unit
        val event = arg as we.c_2
        callback(null, 0L, event.a())
    }

    /**
     * Returns true only for the settings, share and theme ids; a fragment with no activity, or any
     * other id, returns false and so leaves the click unconsumed.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val fragment = this.target as MoreTabFragment
        val sentinel = MoreTabFragment.sentinel
        val activity = fragment.activity
        if (activity == null) {
            return false
        }
        val itemId = item.getItemId()
        if (itemId == com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.id.action_settings) {
            val fragmentActivity = fragment.getActivity()
            if (fragmentActivity != null) {
                Intent(fragmentActivity, SettingsActivity::class.java).let(fragmentActivity::startActivity)
            }
        } else if (itemId == com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.id.action_share) {
            AppUtils.shareApp(activity)
        } else if (itemId == com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.id.action_theme) {
            val fragmentActivity = fragment.getActivity()
            if (fragmentActivity is AppCompatActivity) {
                val activity2 = fragment.getActivity()
                val appCompatActivity = activity2 as AppCompatActivity
                AppUtils.prepareThemeChange(appCompatActivity)
                // The night-mode flag is written as the opposite of the current isNightModeEnabled
                // result, and apply stores it in memory at once and on disk later; recreate then
                // rebuilds the activity under the new theme.
                PreferenceManager.getDefaultSharedPreferences(appCompatActivity).edit().putBoolean(appCompatActivity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_theme_night_mode), !AppUtils.isNightModeEnabled(appCompatActivity)).apply()
                AppUtils.wrapContext(appCompatActivity)
                appCompatActivity.recreate()
            }
        } else {
            return false
        }
        return true
    }

    /**
     * Starts the WebViewScrapper held as target.
     */
    override fun run() {
        val scrapper = this.target as WebViewScrapper
        scrapper.start()
    }

    /**
     * Passes the saved-state bundle, null included, to the a field of the ac.a_2 target.
     */
    override fun f(outState: Bundle?) {
        (this.target as ac.a_2).a.f(outState)
    }

    /**
     * Calls q on the target's i field; the result is always null.
     */
    override fun p(): Any? {
        (this.target as y7.j_2).i.q()
        return null
    }
}
