/*
 * Checks the order of sources in isInCountries: the SIM country first, then the network country,
 * then the locale, which the fr-rCA qualifier sets to Canada. The ISO codes are set in upper case
 * and matched against lower-case lists.
 */
package app.storage

import android.content.Context
import android.telephony.TelephonyManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CountryTest {

    @Test
    @Config(qualifiers = "fr-rCA")
    fun countryComesFromTheSimThenTheNetworkThenTheLocale() {
        val context = RuntimeEnvironment.getApplication()
        val phone = shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setSimCountryIso("DE")
        assertTrue(isInCountries(context, listOf("de")))
        // Clearing the SIM code with an empty string is what lets the network code decide.
        phone.setSimCountryIso("")
        phone.setNetworkCountryIso("AT")
        assertTrue(isInCountries(context, listOf("at")))
        phone.setNetworkCountryIso("")
        assertTrue(isInCountries(context, listOf("ca")))
        // A null list never matches, even with a country known.
        assertFalse(isInCountries(context, null))
    }
}
