/*
 * Runs ConfigCheckHandler on a MoreGraph built from a config JSON. A forceUpdate config whose
 * forceUpdateVersion is above the app's version shows a dialog with the force-update message, and
 * dismissing it finishes the activity. Without forceUpdate the handler goes on. It applies the
 * reward limits from the encrypted rwdCf field, loads the rewarded ad sources and shows the site
 * row in the More tab, and the activity stays open.
 */
package app.view.firstopen

import android.os.Looper
import app.download.provider.AppConfigHolder
import com.code.app.view.main.utils.AppAssetsManager
import com.code.app.view.more.MoreGraph
import com.code.app.view.more.texts
import com.code.data.utils.EncryptUtils
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * Advances the main looper 100 ms at a time for up to 300 rounds and returns silently if the
     * condition never holds; the asserts after the call report the failure.
     */
    private fun waitFor(graph: MoreGraph, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun aForcedNewerVersionStopsTheLaunchAtTheUpdateSheet() {
        // 202207221 is one above the version code 202207220 that AppUtilsTest finds in the
        // feedback text.
        val graph = MoreGraph("""{"forceUpdate":true,"forceUpdateVersion":202207221,"appStoreUrl":"https://store.test/app"}""")
        ConfigCheckHandler(graph.activity).invoke(AppConfigHolder.config, null)
        graph.idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(texts(sheet.window!!.decorView).contains(graph.context.getString(R.string.message_force_update)))

        sheet.dismiss()
        graph.idle()
        assertTrue(graph.activity.isFinishing)
    }

    @Test
    fun otherwiseTheLaunchGoesOnWithTheRewardLimitsTheAdsAndTheMoreRows() {
        // Encrypts the limits JSON with EncryptUtils.cipher and the two asset strings to fill the
        // rwdCf field.
        val limits = EncryptUtils.cipher.encrypt("""{"maxPerHour":1,"maxPerDay":3}""", AppAssetsManager.getString("rwp"), AppAssetsManager.getString("rws"))
        val graph = MoreGraph("""{"rwdCf":"$limits","forceUpdateVersion":202207221,"site":"https://site.test"}""")
        graph.activity.rewardAdManager = Lazy { graph.rewards }
        graph.activity.preferences = Lazy { androidx.preference.PreferenceManager.getDefaultSharedPreferences(graph.context) }
        val tab = graph.moreTab()
        // One reward is saved for now. With maxPerHour 1, the hourly limit is reached only once
        // the config's limits are applied, so it is still false before the handler runs.
        graph.rewards.saveReward(graph.rewards.getReward().apply { todayRewards = arrayListOf(System.currentTimeMillis()) })
        assertFalse(graph.rewards.hasReachedHourlyLimit())

        ConfigCheckHandler(graph.activity).invoke(AppConfigHolder.config, null)
        waitFor(graph) { graph.rewards.hasReachedHourlyLimit() && graph.ads.rewarded.get().cache.sources.isNotEmpty() }

        assertTrue(graph.rewards.hasReachedHourlyLimit())
        assertEquals(listOf("admob", "applovin"), graph.ads.rewarded.get().cache.sources.map { it!!.getRequest().sourceName })
        assertTrue(graph.rows(tab).contains(graph.context.getString(R.string.row_site)))
        // The ad settings were read again from the config (its feed numbers).
        assertEquals(10, graph.adSettings.loadAttempts)
        assertFalse(graph.activity.isFinishing)
    }
}
