/*
 * Splits the header on semicolons outside quotes, takes the first piece, trimmed and lower-cased,
 * as the type, and reads each later piece as a name and value around its first '='. Plain filename
 * values are only unquoted, while filename* values are unquoted and then charset-decoded. The
 * class holds no state, so DEFAULT can be shared.
 */
package http

import java.net.URLDecoder

/**
 * Parses a Content-Disposition header (RFC 6266): its type and the file name, where an extended
 * `filename*=charset'lang'percent-encoded` value wins over a plain or quoted `filename=`.
 */
class HeaderParsers {

    class ContentDisposition(@JvmField val type: String, @JvmField val fileName: String?)

    fun parse(header: String): ContentDisposition {
        val parts = splitParameters(header)
        var fileName: String? = null
        var extendedName: String? = null
        /**
         * drop(1) skips the type, pieces without '=' are ignored, and a repeated name keeps its
         * last value.
         */
        for (part in parts.drop(1)) {
            val eq = part.indexOf('=')
            if (eq < 0) continue
            val name = part.substring(0, eq).trim().lowercase()
            val value = part.substring(eq + 1).trim()
            when (name) {
                "filename" -> fileName = unquote(value)
                "filename*" -> extendedName = decodeExtended(unquote(value))
            }
        }
        /**
         * splitParameters always appends a final piece, so first() cannot throw; a failed extended
         * decode leaves null, and the plain name is used.
         */
        return ContentDisposition(parts.first().trim().lowercase(), extendedName ?: fileName)
    }

    /** Splits on ';' outside double quotes. */
    private fun splitParameters(header: String): List<String> {
        val parts = mutableListOf<String>()
        val current = StringBuilder()
        var quoted = false
        var escaped = false
        for (c in header) {
            when {
                escaped -> escaped = false
                // A backslash escapes only inside quotes, and the escaped character is appended
                // without toggling quoting, so an escaped quote never ends the quoted section.
                c == '\\' && quoted -> escaped = true
                c == '"' -> quoted = !quoted
                c == ';' && !quoted -> {
                    parts += current.toString()
                    current.clear()
                    continue
                }
            }
            current.append(c)
        }
        parts += current.toString()
        return parts
    }

    private fun unquote(value: String): String =
        if (value.length >= 2 && value.startsWith('"') && value.endsWith('"')) {
            value.substring(1, value.length - 1).replace(Regex("\\\\(.)"), "$1")
        } else value

    /** "UTF-8''a%20b.mp4" gives "a b.mp4"; an unknown charset or a bad encoding gives null. */
    private fun decodeExtended(value: String): String? {
        val first = value.indexOf('\'')
        val second = if (first < 0) -1 else value.indexOf('\'', first + 1)
        if (second < 0) return null
        return runCatching {
            // '+' becomes %2B so URLDecoder keeps it instead of turning it into a space; the text
            // before the first quote names the charset, and the language part is skipped.
            URLDecoder.decode(value.substring(second + 1).replace("+", "%2B"), value.substring(0, first))
        }.getOrNull()
    }

    companion object {
        @JvmField
        val DEFAULT = HeaderParsers()
    }
}
