package util

import java.util.Locale

/**
 * Formats a time in milliseconds as "mm:ss", or "h:mm:ss" from one hour on; a negative time shows
 * as "00:00".
 */
object TimeFormatter {
    fun format(millis: Long): String {
        val seconds = millis.coerceAtLeast(0L) / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
