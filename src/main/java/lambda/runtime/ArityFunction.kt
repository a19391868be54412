package lambda.runtime

// Interface to expose the arity of a function
interface ArityFunction<R :Any?> :kotlin.jvm.internal.FunctionBase<R>
{
    /**
     * Number of parameters this function accepts when invoked.
     */
    override val arity :Int
}
