/*
 * Tests RewardAdManager against MoreGraph's activity, ad stack and ad settings. It covers the
 * encrypted reward store, the hourly and daily limits of the gift box, a gem earned from a
 * rewarded ad, redeeming gems for ad-free days, the gift box info dialog and the reward profile
 * screen. The tests change the reward object that getReward returns in place and then call the
 * manager's flows on it. Fragments opened into mainContentOver need the manager and view models
 * set on them, so two tests install a FragmentFactory before the click that creates the fragment.
 */
package app.reward.redeem

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.mirevel.adConfig
import com.code.app.view.main.reward.CongratulationFragment
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.main.reward.model.BuyItem
import com.code.app.view.more.MoreGraph
import com.code.app.view.more.texts
import com.code.data.utils.EncryptUtils
import com.code.app.view.main.utils.AppAssetsManager
import com.google.android.material.button.MaterialButton
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy
import java.io.File
import java.util.Calendar
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // its own graph, not the app's start
class RewardAdManagerTest {
    private val graph = MoreGraph()
    private val manager = graph.rewards

    /**
     * Gathers the texts of every view in the most recent dialog, so messages can be matched
     * without knowing the layout.
     */
    private fun lastDialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Runs up to 2000 rounds, idling the graph each round and sleeping about 10 ms; on timeout it
     * returns silently and the caller's assertions report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(2000) {
            graph.idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun theStoreKeepsTheRewardEncryptedAndDropsEarlierDays() {
        manager.getReward().apply {
            // One stamp is now and one is three days old, so only the first falls on today.
            gems = 4
            todayRewards = arrayListOf(System.currentTimeMillis(), System.currentTimeMillis() - 3 * 86_400_000L)
        }
        // Saves the same object that was changed in place above.
        manager.saveReward(manager.getReward())
        // The store is files/rw.so, and its text must not hold the plain key gems.
        val stored = File(graph.context.filesDir, "rw.so").readText()
        assertFalse(stored.contains("gems"))
        // Decrypting with the rwp and rws assets gives back the reward JSON with gems 4.
        assertTrue(EncryptUtils.cipher.decrypt(stored, AppAssetsManager.getString("rwp"), AppAssetsManager.getString("rws")).contains("\"gems\":4"))

        // A new manager reads the file again, so the values come from disk; of the two stamps,
        // only today's is left after loading.
        val reloaded = RewardAdManager(graph.context, graph.ads, com.google.gson.Gson(), AppAssetsManager, graph.navigator).getReward()
        assertEquals(4, reloaded.gems)
        assertEquals(1, reloaded.todayRewards.size)
    }

    @Test
    fun theDayAndHourLimitsStopTheGiftBox() {
        val now = System.currentTimeMillis()
        // Five stamps at the current time reach the hourly limit, so the hour message is the one
        // shown.
        manager.getReward().todayRewards = ArrayList(List(5) { now })
        manager.showRewardAds(graph.activity, null)
        graph.idle()
        assertTrue(lastDialogTexts().contains(graph.context.getString(R.string.dialog_gift_box_max_hour_message)))

        // The day is checked first: ten today stop the box whatever the hour.
        manager.getReward().todayRewards = ArrayList(List(10) { now })
        manager.showRewardAds(graph.activity, null)
        graph.idle()
        assertTrue(lastDialogTexts().contains(graph.context.getString(R.string.dialog_gift_box_max_day_message)))
        // It offers both got-it and redeem; redeem opens the reward profile.
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(graph.context.getString(R.string.btn_got_it), alert.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals(graph.context.getString(R.string.title_redeem), alert.getButton(AlertDialog.BUTTON_NEUTRAL).text)
        // Set before the click, because the profile fragment needs its manager and view model
        // factory when the fragment manager creates it.
        graph.activity.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment = super.instantiate(classLoader, className).also {
                (it as? RewardProfileFragment)?.apply { rewardAdManager = Lazy { manager }; vmFactory = Provider { graph.viewModels } }
            }
        }
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        graph.idle()
        // The redeem button puts the reward profile into mainContentOver.
        assertTrue(graph.activity.supportFragmentManager.findFragmentById(R.id.mainContentOver) is RewardProfileFragment)

        // A reward stamped exactly as the hour began counts in this hour.
        val startOfHour = Calendar.getInstance().apply { set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // Exactly maxPerHour entries tests the count at its edge as well as the time.
        manager.getReward().todayRewards = ArrayList(List(manager.rewardConfig.maxPerHour) { startOfHour })
        assertTrue(manager.hasReachedHourlyLimit())
    }

    @Test
    fun aWatchedRewardedAdEarnsOneGemOnceAndShowsTheCongratulation() {
        // The ad stack is set up and a rewarded ad loaded first, so showRewardAds has an ad to
        // show.
        graph.ads.initialize(graph.context, adConfig())
        graph.ads.rewarded.get().load {}
        graph.idle()
        manager.showRewardAds(graph.activity, null)
        // Waits for both the gem and the congratulation fragment, since they show up on different
        // steps.
        waitFor { manager.getReward().gems > 0 && graph.activity.supportFragmentManager.findFragmentById(R.id.mainContentOver) != null }

        // Checked after the wait, so a second grant from the same ad would show up as 2.
        assertEquals(1, manager.getReward().gems)
        assertEquals(1, manager.getReward().todayRewards.size)
        val congratulation = graph.activity.supportFragmentManager.findFragmentById(R.id.mainContentOver) as CongratulationFragment
        congratulation.requireView().findViewById<MaterialButton>(R.id.btnExit)!!.performClick()
        graph.idle()
        // The exit button removes the congratulation and leaves mainContentOver empty.
        assertEquals(null, graph.activity.supportFragmentManager.findFragmentById(R.id.mainContentOver))
    }

    @Test
    fun redeemingSpendsGemsForAdFreeDaysOnlyWhenThereAreEnough() {
        manager.getReward().gems = 5
        // d3 gives 3 days for a price of 2 gems: 5 gems become 3, and the ad settings then report
        // ad-free.
        runBlocking { redeemAds(manager, BuyItem("d3", "3 days", 3, 2f), graph.activity, null) }
        graph.idle()
        assertEquals(3, manager.getReward().gems)
        assertTrue(graph.adSettings.isAdFree())
        assertTrue(lastDialogTexts().any { it.startsWith("Ads are removed until") })

        manager.getReward().gems = 1
        // With 1 gem and a price of 4, nothing is spent and the failure message is shown instead.
        runBlocking { redeemAds(manager, BuyItem("d7", "7 days", 7, 4f), graph.activity, null) }
        graph.idle()
        assertEquals(1, manager.getReward().gems)
        assertTrue(lastDialogTexts().contains("Could not redeem: not enough gems"))
    }

    @Test
    fun theGiftBoxInfoOpensTheBoxOnOkAndMarksTheFirstUse() {
        var opened = false
        // The callback runs only after the positive button is pressed, and firstUsedAt is set by
        // then.
        manager.openGiftBoxInfo(graph.activity) { opened = true }
        graph.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        graph.idle()
        assertTrue(opened)
        assertTrue(manager.getReward().firstUsedAt > 0)
    }

    @Test
    fun theProfileShowsTheRewardAndTheItemsGemsBuy() {
        // The item list is encrypted with the same asset keys and passed as the rwdBis config
        // field of a new graph, so the profile can read it back as its list.
        val items = """[{"id":"d3","title":"3 days","days":3,"value":2.0}]"""
        val sealed = EncryptUtils.cipher.encrypt(items, AppAssetsManager.getString("rwp"), AppAssetsManager.getString("rws"))
        val withItems = MoreGraph("""{"rwdBis":"$sealed"}""")
        withItems.activity.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                super.instantiate(classLoader, className).also {
                    if (it is RewardProfileFragment) {
                        it.rewardAdManager = Lazy { withItems.rewards }
                        it.vmFactory = Provider { withItems.viewModels }
                    }
                }
        }
        withItems.rewards.getReward().gems = 7
        withItems.rewards.openRewardProfile(withItems.activity)
        fun profile() = withItems.activity.supportFragmentManager.findFragmentById(R.id.mainContentOver)?.view
        // Polls until the row shows its price, since the list fills in after the fragment opens.
        repeat(2000) { if (profile()?.let { texts(it).contains("2 gems") } == true) return@repeat; withItems.idle(); Thread.sleep(10) }
        val profile = profile()!!
        val shown = texts(profile)
        // With no ad-free time left, the profile shows the ended title and the total of 7 gems.
        assertTrue(shown.contains(withItems.context.getString(R.string.message_ads_free_ended_title)))
        assertTrue(shown.contains("Total gems: 7"))
        assertTrue(shown.containsAll(listOf("3 days", "2 gems")))

        // A row asks to confirm, and the confirmation spends the gems.
        val list = profile.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listView)!!
        list.getChildAt(0).performClick()
        withItems.idle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirmation shows the days gained and the gems it will spend.
        assertTrue(texts(confirm.window!!.decorView).containsAll(listOf("+3 days", "-2 gems")))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // 7 gems less the price of 2 leaves 5.
        repeat(2000) { if (withItems.rewards.getReward().gems == 5) return@repeat; withItems.idle(); Thread.sleep(10) }
        withItems.idle()
        assertEquals(5, withItems.rewards.getReward().gems)
        // The same profile view now shows the new ad-free end.
        assertTrue(texts(profile).any { it.startsWith("Ads-free until") })
    }
}
