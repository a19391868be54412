/*
 * Names page-lifecycle events; title and toString both return the event's callback-style string.
 */
package app.adblock

enum class PageEvent(val string: String) {
    GENERAL("onWebEvent"),
    DOM_LOADED("onDOMLoaded"),
    COMMIT_VISIBLE("onPageCommitVisible"),
    LOAD_RESOURCE("onLoadResource"),
    FINISHED_LOAD("onPageFinished");

    val title get() = string

    override fun toString(): String {
        return this.string
    }
}
