/*
 * Adapts a no-argument action into a (String?) callback that ignores the error.
 */
package ads

class FinishCallback(val onFinished: () -> Unit) : (String?) -> Unit {
    override fun invoke(error: String?) {
        onFinished()
    }
}
