package app.billing

import android.content.Context
import app.listener.CatalogError
import app.listener.CatalogListener
import app.listener.ProductCatalog
import com.android.billingclient.api.Purchase

/**
 * The app's in-app purchases (the remove-ads product) over the Play Billing client: it connects
 * once, then runs what waits in [runWhenReady]; [purchases] says which products are bought.
 */
class BillingManager(context: Context) : CatalogListener {

    class ProductPurchase(val productId: String, val purchased: Boolean)

    interface PurchaseCallback {
        fun onSuccess(productId: String)
        fun onError(th: Throwable)
    }

    interface RestoreCallback {
        fun onRestored(productCount: Int)
    }

    val purchases = ArrayList<ProductPurchase>()
    var callback: PurchaseCallback? = null
    var productId: String? = null
    var productCatalog: ProductCatalog? = null
    private var ready = false
    private val waiting = ArrayList<() -> Unit>()

    init {
        productCatalog = ProductCatalog(context, listOf(REMOVE_ADS)).also { it.listener = this }
        // Connected once the catalog is held: a connection answered at once reads the purchases.
        productCatalog?.connect { onReady() }
    }

    private fun onReady() {
        ready = true
        productCatalog?.queryPurchases { onPurchases(it) }
        val actions = ArrayList(waiting)
        waiting.clear()
        actions.forEach { it() }
    }

    /** Runs [action] now when the client is connected, else once it is. */
    fun runWhenReady(action: () -> Unit) {
        if (ready) action() else waiting.add(action)
    }

    fun isSupported(): Boolean = productCatalog?.iapClient?.isReady == true

    /** Asks the store for the purchases made; [callback] hears how many are bought. */
    fun restorePurchases(callback: RestoreCallback) {
        val catalog = productCatalog ?: return callback.onRestored(0)
        catalog.queryPurchases {
            onPurchases(it)
            callback.onRestored(purchases.count { purchase -> purchase.purchased })
        }
    }

    override fun onPurchases(list: List<Purchase>) {
        for (purchase in list) {
            val bought = purchase.purchaseState == Purchase.PurchaseState.PURCHASED
            for (sku in purchase.skus) {
                purchases.removeAll { it.productId == sku }
                purchases.add(ProductPurchase(sku, bought))
                if (bought && sku == productId) callback?.onSuccess(sku)
            }
        }
    }

    override fun onError(catalog: ProductCatalog, error: CatalogError) {
        callback?.onError(error)
    }

    companion object {
        const val REMOVE_ADS = "com.tiktokio.tiktokdownloader.tiktokvideodownloader.remove_ads"
    }
}
