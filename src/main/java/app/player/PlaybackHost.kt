/*
 * Supplies notification actions to CustomActionProvider: the playlist builds the actions, the
 * queue selects which ones show, and dispatchAction handles a tapped one.
 */
package app.player

import android.content.Intent
import app.media.NotificationAction

interface PlaybackHost {
    fun getPlaylist(): List<NotificationAction>
    fun dispatchAction(action: String?, intent: Intent?)
    fun getQueue(): List<NotificationAction>
}
