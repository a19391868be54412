/*
 * Fragment base that inflates a layout from the subclass, then runs initViews, initObservers and
 * initListeners in that order once the activity is created. It maps the lifecycle to onActive and
 * onInactive: on Android M and later through start and stop, and before that through resume and
 * pause. Either way, each callback fires once per cycle.
 */
package com.code.app.view.base

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import inject.InjectableFragment
import javax.inject.Provider
import app.inject.ViewModelFactory

abstract class BaseFragment: InjectableFragment() {
    lateinit var vmFactory: Provider<ViewModelFactory>

    val viewModelFactory: ViewModelFactory
        get() = vmFactory.get()

    private val viewCache = mutableMapOf<Any, Any?>()

    @LayoutRes
    abstract fun getLayoutRes(): Int
    companion object{
        const val DEFAULT_VALUE = 0
    }

    /**
     * Returns true only when an entry was popped, and false when there is no fragment manager or
     * the back stack is empty.
     */
    fun popBackStackIfNotEmpty(): Boolean {
        val manager = fragmentManager
        if (manager != null && manager.backStackEntryCount > 0) {
            manager.popBackStack()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        initObservers()
        initListeners()
    }

    /**
     * onPause and onResume stay open, so a subclass that overrides them must call super to keep
     * the pre-M callbacks.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) onInactive()
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) onActive()
    }

    final override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) onActive()
    }

    final override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) onInactive()
    }

    abstract fun initViews()

    abstract fun initListeners()

    abstract fun initObservers()

    open fun onActive() {}

    open fun onInactive() {}

    /**
     * A subclass that overrides this replaces the clearing and leaves viewCache untouched unless
     * it calls super.
     */
    open fun clearViewCache(){
        viewCache.clear()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Back navigation reaches onBackPressed only when the context is a BaseActivity; otherwise the
     * click does nothing.
     */
    fun setupToolbar(toolbar : Toolbar){
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        toolbar.setNavigationOnClickListener {
            val context = requireContext()
            if ( context is BaseActivity ) context.onBackPressed()
        }
    }
}
