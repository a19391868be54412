package lambda.runtime

import kotlin.reflect.KDeclarationContainer

/**
* Implemented by declaration containers that can provide access to their class as a Java [Class].
*/
public interface JvmClassProvider : KDeclarationContainer {
    /**
     * Returns the Java class of this container.
     *
     * @return the Java class of this container.
     */
    public val jClass: Class<*>
}
