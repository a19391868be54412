package lambda.runtime

// Interface to expose the arity of a function
interface ArityFunction<R :Any?> :Function<R>
{
    /**
     * Number of parameters this function accepts when invoked.
     */
    val arity :Int
}
