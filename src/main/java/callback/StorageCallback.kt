package callback

import androidx.fragment.app.FragmentActivity
import dalraria.StorageHandler

/**
 * The answer of a folder pick: hands the chosen folder's path, "" when none is known, to the
 * listener that keeps it. The handler and the activity are those the pick ran with.
 */
class StorageCallback(
    val handler: StorageHandler,
    val activity: FragmentActivity,
    private val listener: (String?) -> Unit,
) : (String) -> Unit {
    override fun invoke(path: String) = listener(path)
}
