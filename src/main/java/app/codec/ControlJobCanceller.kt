/*
 * Cancels the held job whenever invoked, ignoring the cause passed in.
 */
package app.codec

import kotlinx.coroutines.Job

class ControlJobCanceller(
    private val controlJob: Job,
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        controlJob.cancel()
    }
}
