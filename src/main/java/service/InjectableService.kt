package service

import android.app.Service
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

/**
 * A service that the app's graph injects (dagger-android) when it is created, when the
 * application holds the graph.
 */
abstract class InjectableService : Service(), HasAndroidInjector {
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun onCreate() {
        if (application is HasAndroidInjector) AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector
}
