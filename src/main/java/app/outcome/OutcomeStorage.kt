/*
 * Declares storage for outcome data: saving outcomes, filtering influences for an entry, keeping a
 * set of influence ids that may be absent as null, managing outcome channels and clearing cached
 * data.
 */
package app.outcome

import app.influence.Influence
import com.onesignal.o3_2

interface OutcomeStorage {

    fun filterOutcomes(entryId: String, outcomes: List<Influence>): List<Influence>
    fun getInfluenceIds(): Set<String>?
    fun saveInfluenceIds(influenceIds: Set<String>)
    fun saveOutcome(entryId: String, flatPrice: Int, channel: OutcomeChannel, outcomeType: o3_2)
    fun getChannels(): List<OutcomeChannel>
    fun addChannel(channel: OutcomeChannel)
    fun updateChannel(channel: OutcomeChannel)
    fun removeChannel(channel: OutcomeChannel)
    fun clearCache()

}
