package random

import java.util.Random

/** A [BaseRandom] that takes its [Random] from [implStorage]. */
class ThreadLocalRandomSource : BaseRandom() {
    val implStorage = object : ThreadLocal<Random>() { override fun initialValue() = Random() }
    /**
     * Asked for on every call; this class keeps no Random of its own.
     */
    override fun getRandom(): Random = implStorage.get()
}
