/*
 * Holds mutable configuration and event bookkeeping as public properties whose defaults are empty
 * strings, mostly-on flags, empty collections and nulls for values not yet known. The delegated
 * properties at the end give second names to the same storage, so a write through either name is
 * seen through both.
 */
package app.config

class AppConfig2 {
    
    @JvmField
    var appId: String = ""
    @JvmField
    var userId: String = ""
    var isDebug: Boolean = false
    var analyticsEnabled: Boolean = true
    var crashReportsEnabled: Boolean = true
    var remoteFlagEnabled: Boolean = true
    
    var stringSettings: HashMap<String, String> = HashMap()
    
    @JvmField
    var nestedSettings: HashMap<String, HashMap<String, String>> = HashMap()
    
    var pendingEvents: ArrayList<String> = ArrayList()
    
    var sentEvents: ArrayList<String> = ArrayList()
    
    var failedEvents: ArrayList<String> = ArrayList()
    
    var lastSyncTime: Long? = null
    
    var sessionStart: Long? = null
    
    var blockedIds: List<String>? = null
    
    @JvmField
    var allowedIds: List<String>? = null
    
    var consentGranted: Boolean? = null

    // One slot per JSON key of the selector; the resolvers and the scrape engine also use these
    // names for the slots above.
    var token by ::appId
    var nonceId by ::userId
    var tokenExpiry by ::stringSettings
    var cachedChannelId by ::nestedSettings
    var blockList by ::sentEvents
    var useUAPC by ::remoteFlagEnabled
    /**
     * These three have no backing field, so every read returns the current value of the property
     * named in the getter.
     */
    val blockedUrls get() = allowedIds
    val excludedPatterns get() = allowedIds
    val softPrepare get() = isDebug
}
