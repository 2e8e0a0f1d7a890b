/*
 * The portal COVID-19 status job, signed in: the portal's "covidstatus" deep link opens the
 * infection control screen, which loads the patient's status from the stand-in and shows the
 * patient with the vaccine doses received.
 */
package com.ixlato.app.enterprise.ui.mychart.covid

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalCovidStatusTest {

    @Test
    fun covidStatusLinkShowsTheVaccineDoses() {
        Program.standIn("home", "portal", "portal-covid").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            val result = DeepLinkManager.executeUrl(home.get(), "epichttp://covidstatus")
            assertEquals(WPAPIDeepLinkExecuteResult.ExecuteSuccess, result)
            val status = Program.open<ComponentActivity>(Program.nextScreen())
            Taps.waitForText(status.get(), "2 doses received")
            assertEquals("Pat Doe", Program.texts(status.get()).first())
        }
    }
}
