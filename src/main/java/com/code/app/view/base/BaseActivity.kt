/*
 * Base activity that wraps its context with the stored locale and applies the stored night mode
 * before creation. It then sets the layout from the subclass and calls setupViews. It keeps the
 * language and night mode it started with and recreates itself on resume if either has changed
 * since.
 */
package com.code.app.view.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import inject.InjectableActivity
import app.util.AppUtils as LocaleManager
import logging.Logger
import javax.inject.Provider
import app.inject.ViewModelFactory

abstract class BaseActivity : InjectableActivity() {

    private var themeRes: Int = 0
    private var language: String? = null

    lateinit var vmFactory: Provider<ViewModelFactory>

    /**
     * vmFactory must be assigned before the first call, or the lateinit access throws.
     */
    fun <T : ViewModel> obtainViewModel(viewModelClass: Class<T>): T = ViewModelProvider(this, vmFactory.get()).get(viewModelClass)

    companion object {
        const val DEFAULT_VALUE = 0
    }

    final override fun attachBaseContext(base: Context) {
        try {
            super.attachBaseContext(LocaleManager.wrapContext(base))
        } catch (err: Throwable) {
            Logger.logError(err)
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        // The bound layouts load images through the app's binding component.
        if (androidx.databinding.DataBindingUtil.getDefaultComponent() == null) {
            androidx.databinding.DataBindingUtil.setDefaultComponent(com.code.app.view.binding.DefaultDataBindingComponent())
        }
        language = LocaleManager.getDefaultLanguage(this)
        themeRes = LocaleManager.getNightMode(this)

        LocaleManager.wrapContext(this)

        // Apply the stored night mode before the activity is created.
        delegate.apply {
            localNightMode = themeRes
            applyDayNight()
        }

        super.onCreate(savedInstanceState)
        LocaleManager.setActivityTitle(this)

        // The layout is set before setupViews runs, so the subclass can find its views there.
        setContentView(getLayoutRes())
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs 500 ms after resume and compares the values captured in onCreate, so a change made
        // on another screen recreates this one.
        Handler().postDelayed({
            if (language != LocaleManager.getDefaultLanguage(this) || themeRes != LocaleManager.getNightMode(this)) {
                recreate()
            }
        }, 500)
    }

    @LayoutRes
    abstract fun getLayoutRes(): Int

    abstract fun setupViews()
}
