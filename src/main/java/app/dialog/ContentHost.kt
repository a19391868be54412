package app.dialog

/** A list's empty state: shown while the list has no items. */
interface ContentHost {
    fun setContentVisible(b: Boolean)
}
