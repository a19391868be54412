/*
 * Holds a row title and an icon that is always null. Equality and hashing cover both fields, so
 * items with equal titles are equal and have equal hashes.
 */
package ui.dialog

class ListInputItem(
	val title: String
) {
	val icon: Int? = null

	override fun toString() = "ListInputItem(title=$title, icon=$icon)"

	override fun equals(other: Any?) :Boolean {
		if (this === other) return true
		if (other !is ListInputItem) return false
		val d = other
		if (title != d.title) return false
		if (icon != d.icon) return false
		return true
	}

	override fun hashCode() :Int {
		var h = title.hashCode()
		h = h * 31 + (icon?.hashCode() ?: 0)
		return h
	}
}
