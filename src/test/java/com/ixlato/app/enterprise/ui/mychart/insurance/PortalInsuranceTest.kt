/*
 * The portal's insurance job: signed in, the patient taps Insurance on the portal home, sees the
 * coverages the organization's server (the stand-in) lists, and taps one to see its ID card.
 */
package com.ixlato.app.enterprise.ui.mychart.insurance

import android.net.Uri
import android.webkit.WebView
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.insurance.CoverageDetailsActivity
import epic.mychart.android.library.insurance.InsuranceActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalInsuranceTest {

    @Test
    fun insuranceListsCoveragesAndShowsTheTappedIdCard() {
        Program.standIn("home", "portal", "portal-insurance").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Insurance")
            val list = Program.open<InsuranceActivity>(opened(InsuranceActivity::class.java.name))
            Taps.waitForText(list.get(), "Dental Basic")
            Taps.tap(list.get(), "Blue Plan PPO")
            val details = Program.open<CoverageDetailsActivity>(opened(CoverageDetailsActivity::class.java.name))
            val card = Program.waitFor { details.get().findViewById<WebView>(R.id.wp_idCard) }
            val page = Uri.decode(Program.waitFor { shadowOf(card).lastLoadData?.data })
            assertTrue(page, "Blue Plan PPO member M123" in page)
        }
    }

    private fun opened(name: String) = Program.waitFor {
        shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == name }
    }
}
