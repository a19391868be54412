package app.reward.redeem

/**
 * Wraps a nullable callback as a no-argument function; a null callback makes invoking it do
 * nothing.
 */
class GiftBoxOpenAction(private val onOpenGiftBox: (() -> Unit)?) : Function0<Unit> {

    override operator fun invoke() {
        onOpenGiftBox?.invoke()
    }
}
