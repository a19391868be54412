package app.di

import com.code.app.MainApplication
import dagger.android.AndroidInjector

/**
 * Declares no members of its own; everything comes from AndroidInjector.
 */
interface MainApplicationComponent : AndroidInjector<MainApplication> {

}
