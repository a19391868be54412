/*
 * Wraps the billing client: connect starts the connection and, once setup reports OK, requests
 * in-app product details for productIds into products. Purchase changes from the client reach
 * listener through onPurchasesUpdated. products stays empty until setup succeeds and the details
 * answer arrives.
 */
package app.listener

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * The store's products ([products], fetched once connected) and the billing client; purchase
 * updates and errors go to [listener].
 */
class ProductCatalog(context: Context, private val productIds: List<String>) {
    var products: List<SkuDetails> = emptyList()
    var listener: CatalogListener? = null
    val iapClient: BillingClient = BillingClient.newBuilder(context)
        .setListener { result, list -> onPurchasesUpdated(result, list) }
        .enablePendingPurchases()
        .build()

    fun connect(onReady: () -> Unit) {
        iapClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup reports its response code and debug message, and onReady is never
                // called.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    listener?.onError(this@ProductCatalog, CatalogError(billingResult.debugMessage, billingResult.responseCode))
                    return
                }
                val params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build()
                // A null details list becomes an empty one.
                iapClient.querySkuDetailsAsync(params) { _, list -> products = list ?: emptyList() }
                // onReady runs as soon as the query is sent, so products may still be empty when
                // it runs.
                onReady()
            }

            // A disconnect is ignored; nothing reconnects.
            override fun onBillingServiceDisconnected() {}
        })
    }

    fun queryPurchases(onResult: (List<Purchase>) -> Unit) {
        iapClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, list -> onResult(list) }
    }

    private fun onPurchasesUpdated(result: BillingResult, list: List<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK result with a null list notifies no one.
            list?.let { listener?.onPurchases(it) }
        } else {
            listener?.onError(this, CatalogError(result.debugMessage, result.responseCode))
        }
    }
}

interface CatalogListener {
    fun onPurchases(list: List<Purchase>)
    fun onError(catalog: ProductCatalog, error: CatalogError)
}

/**
 * code is -1 unless the caller gives one.
 */
class CatalogError(message: String?, val code: Int = -1) : Exception(message)
