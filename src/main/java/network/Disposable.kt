package network

/**
 * Implemented by types whose resources are released by calling destroy.
 */
interface Disposable {

    /**
     * Releases any used resources.
     */
    fun destroy()

}
