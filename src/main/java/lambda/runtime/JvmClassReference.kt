package lambda.runtime

/**
* Wraps a Java [Class] as a declaration container when Kotlin reflection is not available.
*
* @param jClass the Java [Class] to wrap.
*/
public class JvmClassReference(override val jClass: Class<*>) : JvmClassProvider
{
	// Two references are equal exactly when they wrap the same Java class, matching hashCode.
	override fun equals(other: Any?): Boolean =
		other is JvmClassReference &&
			jClass == other.jClass

	override fun hashCode(): Int = jClass.hashCode()

	override fun toString(): String = jClass.toString() + " (Kotlin reflection is not available)"
}
