package app.helper

import android.app.Activity
import app.di.AppComponent
import com.code.app.MainApplication

/** The app's graph, when this activity's application holds one. */
fun Activity.appComponent(): AppComponent? = (application as? MainApplication)?.diComp
