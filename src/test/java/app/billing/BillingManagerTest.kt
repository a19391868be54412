/*
 * Runs BillingManager against a test BillingClient whose purchases are kept in a static store. The
 * store is emptied after each test so that a purchase cannot leak into the next test. With an
 * empty store the client is ready and a restore reports zero products; with one purchased
 * REMOVE_ADS product, the product is found at start and a restore reports one.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun emptyStore() = BillingClient.Store.clear()

    @Test
    fun theStoreAnswersUnpaidAndARestoreFindsNothing() {
        val manager = BillingManager(context)
        var ran = false
        // The asserts follow without any wait, so both callbacks must have run before the calls
        // return.
        manager.runWhenReady { ran = true }
        var restored = -1
        manager.restorePurchases(object : BillingManager.RestoreCallback {
            override fun onRestored(productCount: Int) { restored = productCount }
        })
        assertTrue(ran)
        assertTrue(manager.isSupported())
        assertEquals(0, restored)
        assertTrue(manager.purchases.none { it.purchased })
    }

    @Test
    fun aPurchaseSetByTheTestIsReadAtStartAndRestored() {
        // The purchase JSON names the product with purchaseState 0, which the manager reads as
        // purchased, as the next assert shows.
        BillingClient.Store.addPurchase(Purchase("{\"productId\":\"${BillingManager.REMOVE_ADS}\",\"purchaseState\":0}", ""))
        val manager = BillingManager(context)
        assertTrue(manager.purchases.single { it.productId == BillingManager.REMOVE_ADS }.purchased)
        var restored = -1
        manager.restorePurchases(object : BillingManager.RestoreCallback {
            override fun onRestored(productCount: Int) { restored = productCount }
        })
        assertEquals(1, restored)
    }
}
