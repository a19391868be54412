/*
 * Holds a width and height that are parsed from and printed as text like "1920x1080", and compares
 * by both numbers. It is Serializable, so it can be passed anywhere Java serialization is used.
 */
package com.code.app.downloader.model

import java.io.Serializable

class Dimensions(val width: Int, val height: Int): Serializable {
    companion object {
        /**
         * Splits on "x" and reads the first two parts, ignoring any others. For example,
         * "1920x1080" gives 1920 by 1080, while "1920" or "axb" returns 0 by 0 instead of
         * throwing.
         */
        fun parse(dimen: String): Dimensions {
            val list = dimen.split("x")
            return try {
                if (list.size >= 2) {
                    Dimensions(
                        list[0].toInt(),
                        list[1].toInt()
                    )
                } else Dimensions(0, 0)
            } catch (ex: Throwable) {
                Dimensions(0, 0)
            }
        }
    }

    override fun toString(): String {
        return "Dimensions(width=$width, height=$height)"
    }

    fun formatWithSuffix(suffix: String?): String {
        val text = suffix?.takeIf { it.isNotEmpty() } ?: ""
        return "${width}x$height$text"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Dimensions) return false

        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        return result
    }
}
