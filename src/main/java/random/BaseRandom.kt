package random

import java.util.Random

/** A [RandomProvider] backed by a JDK [Random]. */
abstract class BaseRandom : RandomProvider() {

    /** Returns the backing random. */
    abstract fun getRandom(): Random

    final override fun nextInt(): Int {
        return getRandom().nextInt()
    }

    /**
     * Result lies in 0 until bound; a bound of zero or less throws IllegalArgumentException.
     */
    final override fun nextBoundedInt(bound: Int): Int {
        return getRandom().nextInt(bound)
    }
}
