/*
 * Builds and updates OutcomeSource values from JSON arrays of ids, picking the direct or the
 * indirect body by InfluenceType, and reads the outcomes-v2 flag. createOutcomeParams starts a
 * source from a first id array. updateOutcomeParams then sets the secondary ids and attaches the
 * body to an existing source, or makes a new one. addInfluences turns a JSON array of ids into
 * ChannelEntry items that all share one channel.
 */
package app.outcomes

import app.influence.InfluenceChannel
import app.influence.InfluenceType
import app.outcome.ChannelEntry
import app.outcome.OutcomeBody
import app.outcome.OutcomeSource
import com.onesignal.r3_2
import com.onesignal.u3_2
import com.onesignal.w1_2
import org.json.JSONArray
import org.json.JSONException
import prefs.ListFactory

class OutcomeEventsController(
    val logger: w1_2,
    val dbHelper: r3_2,
    val preferences: ListFactory
) {
    
    fun isOutcomesV2Enabled(): Boolean {
        return u3_2.b(
            u3_2.a,
            "PREFS_OS_OUTCOMES_V2",
            false
        )
    }
    
    fun addInfluences(list: MutableList<ChannelEntry>, array: JSONArray?, type: InfluenceChannel) {
        array?.let { arr ->
            for (index in 0 until arr.length()) {
                // Each element is read on its own, so an element that getString rejects is printed
                // and skipped while the rest are still added; a null array adds nothing.
                try {
                    val influenceId = arr.getString(index)
                    val entry = ChannelEntry(influenceId, type)
                    list.add(entry)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        }
    }
    
    @Throws(JSONException::class)
    fun createOutcomeParams(setting: InfluenceType, directOutcomeSettings: OutcomeBody,
        indirectOutcomeSettings: OutcomeBody, columnValue: String): OutcomeSource? {
        var source: OutcomeSource? = null
        
        // Only DIRECT and INDIRECT produce a source; any other type returns null. Example: DIRECT
        // with columnValue ["a","b"] sets the direct body's primaryIds to that array and returns a
        // source holding only a direct body.
        when (setting) {
            InfluenceType.DIRECT -> {
                // columnValue must be JSON array text; otherwise the JSONArray constructor throws
                // JSONException, which reaches the caller as @Throws declares.
                directOutcomeSettings.primaryIds = JSONArray(columnValue)
                source = OutcomeSource(directOutcomeSettings, null)
            }
            InfluenceType.INDIRECT -> {
                indirectOutcomeSettings.primaryIds = JSONArray(columnValue)
                source = OutcomeSource(null, indirectOutcomeSettings)
            }
            else -> {}
        }
        
        return source
    }
    
    @Throws(JSONException::class)
    fun updateOutcomeParams(s: InfluenceType, global: OutcomeBody, direct: OutcomeBody,
        columnValue: String, influences: OutcomeSource?): OutcomeSource? {
        // A source that is passed in is changed in place and returned, and the body it already
        // holds for the other channel is kept; any type other than DIRECT or INDIRECT returns
        // influences unchanged.
        var source = influences
        
        when (s) {
            InfluenceType.DIRECT -> {
                global.secondaryIds = JSONArray(columnValue)
                
                // update current influences
                if (source != null) {
                    source.directBody = global
                } else {
                    // if there wasn't any current influences, create one
                    source = OutcomeSource(global, null)
                }
            }
            InfluenceType.INDIRECT -> {
                direct.secondaryIds = JSONArray(columnValue)
                
                // update current influences
                source?.let {
                    it.indirectBody = direct
                } ?: run {
                    // if there wasn't any current influences, create one
                    source = OutcomeSource(null, direct)
                }
            }
            else -> {}
        }
        
        return source
    }
}
