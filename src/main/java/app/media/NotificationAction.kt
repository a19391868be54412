package app.media

/**
 * An extra notification button that a PlaybackHost offers; its action name is the broadcast that a
 * click sends and the key under which the click comes back to the host.
 */
class NotificationAction(val action: String)
