/*
 * Pairs an optional tag with an influence channel, as plain data.
 */
package app.outcome

import app.influence.InfluenceChannel

class ChannelEntry(val tag: String?, val channel: InfluenceChannel)
