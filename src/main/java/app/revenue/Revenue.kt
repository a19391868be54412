package app.revenue

import com.applovin.mediation.MaxAdRevenueListener

/**
 * The ad-revenue listener of AppLovin's native loader. The app reports no ad revenue, so it does
 * nothing, as `app.codec.ResultAdapter` kind 2 (outside the build) does.
 */
val BLOB_CONCATENATOR = MaxAdRevenueListener { }
