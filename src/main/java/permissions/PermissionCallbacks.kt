package permissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Runtime permissions asked for on behalf of [fragment]: a small fragment without a view is added
 * to it, asks, and tells the answer.
 */
class PermissionCallbacks(private val fragment: Fragment) {

    /** Emits true when every permission of [permissions] is granted, once. */
    fun request(permissions: Array<String>): Observable<Boolean> {
        val context = fragment.requireContext()
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        val asker = RequestFragment()
        fragment.childFragmentManager.beginTransaction().add(asker, TAG).commitNow()
        asker.requestPermissions(permissions, REQUEST_CODE)
        return asker.answers.take(1)
    }

    class RequestFragment : Fragment() {
        val answers: PublishSubject<Boolean> = PublishSubject.create()

        @Deprecated("The answer of requestPermissions")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            answers.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        /** What starts a request in a stream. */
        val TRIGGER = Any()
        private const val TAG = "PermissionCallbacks"
        private const val REQUEST_CODE = 42
    }
}
