package store

import app.download.provider.AppConfigHolder
import com.code.domain.app.model.ContentSelector

/**
 * The Twitter selector of the current config.
 */
class SelectorStore {
    fun loadSelector(): ContentSelector? = AppConfigHolder.config.twitterSelector

    companion object {
        val instance = SelectorStore()
    }
}
