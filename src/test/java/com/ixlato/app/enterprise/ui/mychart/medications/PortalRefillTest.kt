/*
 * The portal's medication refill job: signed in, the patient opens Medications, taps Request
 * refill, picks the refillable medication, goes on to the refill details where the preferred
 * pharmacy from the organization's server (the stand-in) is chosen, and sends the request.
 */
package com.ixlato.app.enterprise.ui.mychart.medications

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.medications.MedRefillActivity
import epic.mychart.android.library.medications.MedRefillListActivity
import epic.mychart.android.library.medications.MedicationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalRefillTest {

    @Test
    fun refillRequestIsSentForTheChosenMedication() {
        Program.standIn("home", "portal", "portal-refill").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Medications")
            val meds = Program.open<MedicationsActivity>(opened(MedicationsActivity::class.java.name))
            Taps.waitForText(meds.get(), "Request refill")
            Taps.tap(meds.get(), "Request refill")
            val list = Program.open<MedRefillListActivity>(opened(MedRefillListActivity::class.java.name))
            Taps.tap(list.get(), "Lisinopril 10 mg tablet")
            Taps.tap(list.get(), "Next")
            val refill = Program.open<MedRefillActivity>(opened(MedRefillActivity::class.java.name))
            Taps.waitForText(refill.get(), "Main Street Pharmacy")
            Taps.tap(refill.get(), "Request refill")
            Program.waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Your refill request has been sent." } }
            assertTrue(server.requests().any { it.path == "/rest_2012/medication/refillRequest" && "med1" in it.body.readUtf8() })
        }
    }

    private fun opened(name: String) = Program.waitFor {
        shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == name }
    }
}
