package errors

import java.io.IOException

/** A playlist that could not be fetched; [code] is the HTTP status, or -1 when none was read. */
class PlaylistException(val code: Int, cause: Throwable) : IOException("Playlist request failed with status $code", cause)
