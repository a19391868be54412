/*
 * Click action that asks for the external-storage write permission through the MoreTabFragment's
 * permission callbacks. It passes the Boolean outcome to a PermissionResultHandler built from the
 * activity, the config and 0.
 */
package com.code.app.view.more

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.code.domain.app.model.AppConfig
import moretab.PermissionResultHandler
import permissions.PermissionCallbacks
import permissions.PermissionRequester
import io.reactivex.rxjava3.core.Observable

class StoragePermissionAction(private val fragment : MoreTabFragment, private val activity : FragmentActivity, private val config: AppConfig) : (View) -> Unit {

    override fun invoke(it: View) {
        // Request storage permission, then hand the result to the handler
        val permissions = PermissionCallbacks(fragment)
        // A single trigger item starts the request, and the unchecked cast assumes that the
        // transformed stream emits Booleans.
        @Suppress("UNCHECKED_CAST")
        val granted = PermissionRequester(permissions, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"))
                .transform(Observable.just(PermissionCallbacks.TRIGGER)) as Observable<Boolean>
        granted.subscribe(PermissionResultHandler(activity, config, 0))
    }
}
