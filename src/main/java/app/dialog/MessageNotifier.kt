/*
 * Contract for a component that stores a message and can display it.
 */
package app.dialog

interface MessageNotifier {
    fun show(visible: Boolean)
    fun setMessage(message: String)
}
