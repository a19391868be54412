package lambda.runtime

import java.io.Serializable

// Common base for function objects of a fixed arity
abstract class FunctionImpl<R :Any?>(final override val arity: Int) : ArityFunction<R>, Serializable
{
	// Rendering goes to the reflection factory, and subclasses cannot override it.
	final override fun toString(): String = kotlin.jvm.internal.Reflection.renderLambdaToString(this)
}
