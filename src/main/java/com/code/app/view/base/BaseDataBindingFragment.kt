/*
 * Fragment base that inflates its layout through data binding and keeps the binding for subclasses
 * to reach through getBinding.
 */
package com.code.app.view.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseDataBindingFragment<T: ViewDataBinding> : BaseFragment() {
    private val bindingCache = mutableMapOf<Any, Any?>()
    private lateinit var binding: T

    /**
     * The binding is assigned only here, so calling getBinding before onCreateView throws on the
     * uninitialized lateinit.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate<T>(inflater, getLayoutRes(), container, false)
        return getBinding().root
    }

    fun getBinding(): T {
        return binding
    }
    
    /**
     * This replaces the parent's clearing, so only bindingCache is emptied.
     */
    override fun clearViewCache() {
        bindingCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
