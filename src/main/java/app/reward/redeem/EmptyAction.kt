/*
 * No-op callback for any parameter expecting a () -> Unit.
 */
package app.reward.redeem

object EmptyAction : () -> Unit{
    override fun invoke() {
    }
}
