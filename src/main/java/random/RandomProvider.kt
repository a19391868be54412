package random

import java.io.Serializable

/**
 * Base class for sources of random numbers.
 */
abstract class RandomProvider {
    abstract fun nextInt(): Int
    abstract fun nextBoundedInt(bound: Int): Int

    /** Serializable [RandomProvider] that defers to [IMPLEMENTATION]. */
    class Default : RandomProvider(), Serializable {
        /**
         * IMPLEMENTATION is read when called, not when this instance is built.
         */
        override fun nextInt() = IMPLEMENTATION.nextInt()
        override fun nextBoundedInt(bound: Int) = IMPLEMENTATION.nextBoundedInt(bound)

        /**
         * Writes the SerializedForm object in place of this instance, so no fields are serialized.
         */
        private fun writeReplace(): Any {
            return SerializedForm
        }

        /** Serialized form that resolves back to [DEFAULT]. */
        object SerializedForm : Serializable {
            @Suppress("unused")
            private fun readResolve(): Any {
                return DEFAULT
            }
            private const val serialVersionUID: Long = 0
        }
    }

    companion object {
        /** Platform implementation that [Default] delegates to. */
        val IMPLEMENTATION: RandomProvider = ThreadLocalRandomSource()

        /** Default [RandomProvider] instance. */
        val DEFAULT: Default = Default()
    }
}
