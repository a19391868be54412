package app.di

import com.code.app.MainApplication

/**
 * Declares no members of its own; everything comes from vf.a_2.
 */
interface MainApplicationComponent : vf.a_2<MainApplication> {

}
