/*
 * Builds, on each call, the config's Pinterest selector paired with an AppConfig2 filled from it.
 * Encrypted selector fields are decrypted with EncryptUtils.decryptDefault. Those holding JSON are
 * then parsed through the service's DataUtils into lists or maps. The remaining fields are copied
 * from the selector, with fixed defaults where they are null.
 */
package app.media.extract

import app.config.AppConfig2
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector
import com.google.gson.reflect.TypeToken

/**
 * The Pinterest selector of [config] (or an empty one) and the scraper settings decoded from it,
 * one slot per JSON key as the scrape engine reads them.
 */
class StateBuilder(private val config: AppConfig, private val service: PinterestService) :
    () -> Pair<ContentSelector, AppConfig2> {

    override fun invoke(): Pair<ContentSelector, AppConfig2> {
        // With no Pinterest selector in the config, a default-constructed ContentSelector supplies
        // every value read below.
        val selector = config.pinterestSelector ?: ContentSelector()
        val dataUtils = service.dataUtils
        val parser = AppConfig2().apply {
            appId = EncryptUtils.decryptDefault(selector.webSelector)
            // An absent or empty wsJn skips decryption and leaves userId as an empty string.
            userId = selector.wsJn?.takeIf { it.isNotEmpty() }?.let { EncryptUtils.decryptDefault(it) } ?: ""
            // When fromJson yields null, pendingEvents falls back to an empty list, so it is never
            // null here.
            pendingEvents = dataUtils.fromJson(EncryptUtils.decryptDefault(selector.wrapper), StringListToken().type) ?: ArrayList()
            // A null customView is decrypted as an empty string, and a null parse result becomes
            // an empty HashMap.
            stringSettings = dataUtils.fromJson(EncryptUtils.decryptDefault(selector.customView ?: ""), StringMapToken().type) ?: HashMap()
            // Unlike the fields above, allowedIds keeps whatever fromJson returns, with no
            // fallback.
            allowedIds = dataUtils.fromJson(EncryptUtils.decryptDefault(selector.errorLinks ?: ""), object : TypeToken<List<String>>() {}.type)
            // Without jnPatternExceptions the list is exactly "cv" and "pf".
            blockedIds = selector.jnPatternExceptions ?: listOf("cv", "pf")
            blockList = selector.blockList
            failedEvents = selector.blockListJn
            remoteFlagEnabled = selector.useUAPC
            isDebug = selector.allowAds
            // Missing delays default to 3000L for lastSyncTime and 500L for sessionStart.
            lastSyncTime = selector.wsDelay ?: 3000L
            sessionStart = selector.wsJnDelay ?: 500L
            consentGranted = selector.videoAutoPlayOption
            analyticsEnabled = selector.useWSPE
            crashReportsEnabled = selector.useWSJNPE
        }
        return Pair(selector, parser)
    }
}
