/*
 * Identifies an ad source, its placement type, its ids and its cache limit.
 */
package app.ads

interface AdRequestInfo {
    val sourceName: String
    val placementType: Int
    val appId: String?
    val id: String?
    val maxCache: Int
}
