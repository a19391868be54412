/*
 * Loads the Cast options provider in the same way the Cast framework does: it reads the class name
 * from the application's meta-data and builds the class by reflection through its no-argument
 * constructor. Robolectric has no Play services, so the provider is expected to give an empty
 * receiver id, leave CastConfig.castOptions unset and give no extra session providers.
 */
package com.code.app.mediaplayer

import android.content.Context
import android.content.pm.PackageManager
import cast.CastConfig
import com.google.android.gms.cast.framework.OptionsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastOptionsProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun theManifestsProviderGivesDefaultOptionsWithoutPlayServices() {
        // The Cast framework finds the provider through the application's meta-data.
        val meta = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // getDeclaredConstructor needs a no-argument constructor, so a provider without one fails
        // here just as it would when the framework loads it.
        val provider = Class.forName(meta.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")!!)
            .getDeclaredConstructor().newInstance() as OptionsProvider
        val options = provider.getCastOptions(context)
        assertEquals("", options.receiverApplicationId)
        // Nothing is kept, so the options are built once Play services are there.
        assertNull(CastConfig.castOptions)
        assertNull(provider.getAdditionalSessionProviders(context))
    }
}
