package app.config

/**
 * Starts with empty strings and collections, and every flag on except isDebug. The nullable fields
 * stay null until a value is set.
 */
class AppConfig2 {
    
    var appId: String = ""
    var userId: String = ""
    var isDebug: Boolean = false
    var analyticsEnabled: Boolean = true
    var crashReportsEnabled: Boolean = true
    var remoteFlagEnabled: Boolean = true
    
    var stringSettings: HashMap<String, String> = HashMap()
    
    var nestedSettings: HashMap<String, HashMap<String, String>> = HashMap()
    
    var pendingEvents: ArrayList<String> = ArrayList()
    
    var sentEvents: ArrayList<String> = ArrayList()
    
    var failedEvents: ArrayList<String> = ArrayList()
    
    var lastSyncTime: Long? = null
    
    var sessionStart: Long? = null
    
    var blockedIds: List<String>? = null
    
    var allowedIds: List<String>? = null
    
    var consentGranted: Boolean? = null
}
