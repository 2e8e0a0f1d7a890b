/*
 * The portal's medications job: signed in, the patient taps Medications on the portal home and
 * the native medications list shows the medication the organization's server (the stand-in) lists.
 */
package com.ixlato.app.enterprise.ui.mychart.medications

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.medications.MedicationsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalMedicationsTest {

    @Test
    fun medicationsButtonShowsThePatientsMedications() {
        Program.standIn("home", "portal", "portal/meds").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Medications")
            val meds = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MedicationsActivity::class.java.name }
            })
            Taps.waitForText(meds.get(), "Lisinopril 10 mg tablet")
            Taps.waitForText(meds.get(), "Take 1 tablet by mouth daily.")
        }
    }
}
