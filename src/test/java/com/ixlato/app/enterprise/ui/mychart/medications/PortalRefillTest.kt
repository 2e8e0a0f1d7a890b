/*
 * The portal's medication refill job: signed in, the patient opens Medications, taps Request
 * refill, picks the refillable medication, goes on to the refill details where the preferred
 * pharmacy from the organization's server (the stand-in) is chosen, and sends the request.
 * A refill that is mailed for a card payment shows the amount due, takes the card chosen on the
 * web payment page and ends on the payment confirmation.
 */
package com.ixlato.app.enterprise.ui.mychart.medications

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import android.app.Activity
import android.content.Intent
import epic.mychart.android.library.billing.CreditCard
import epic.mychart.android.library.billing.PaymentConfirmationActivity
import epic.mychart.android.library.billing.WebBillPaymentActivity
import epic.mychart.android.library.customobjects.Category
import epic.mychart.android.library.medications.MedRefillActivity
import epic.mychart.android.library.medications.MedRefillListActivity
import epic.mychart.android.library.medications.MedicationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import com.ixlato.stubs.server.StandInServer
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

    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun refillRequestIsSentForTheChosenMedication() {
        Program.standIn("home", "portal", "portal-refill").use { server ->
            val refill = openRefill(server)
            Taps.waitForText(refill.get(), "Main Street Pharmacy")
            Taps.tap(refill.get(), "Request refill")
            Program.waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Your refill request has been sent." } }
            assertTrue(server.requests().any { it.path == "/rest_2012/medication/refillRequest" && "med1" in it.body.readUtf8() })
        }
    }

    @Test
    fun paidRefillTakesTheWebCardAndEndsOnThePaymentConfirmation() {
        Program.standIn("home", "portal", "portal-refill", "portal-record2-pay").use { server ->
            val refill = openRefill(server)
            Taps.waitForText(refill.get(), "Amount due")
            Taps.tap(refill.get(), "Payment method")
            val web = opened(WebBillPaymentActivity::class.java.name)
            // The web payment page hands back the card the patient chose there.
            val card = CreditCard().apply {
                setPaymentCardId(7); setExpirationMonth("12"); setExpirationYear("2030")
                setBrand(Category().apply { key = "1" })
            }
            shadowOf(refill.get()).receiveResult(web, Activity.RESULT_OK,
                Intent().putExtra("success", true).putExtra("SelectedCard", card))
            Program.waitFor { Program.texts(refill.get()).firstOrNull { "Expires 12/2030" in it } }
            Taps.tap(refill.get(), "Request refill")
            val done = Program.open<PaymentConfirmationActivity>(opened(PaymentConfirmationActivity::class.java.name))
            Taps.waitForText(done.get(), "Your payment of 12.50 was received. Confirmation number: C-1001")
            assertTrue(server.requests().any { it.path == "/rest_2012/medication/refillRequest" && "<CardID>7</CardID>" in it.body.clone().readUtf8() })
        }
    }

    /** Signs in, opens Medications, asks to refill Lisinopril and returns the refill form. */
    private fun openRefill(server: StandInServer): ActivityController<MedRefillActivity> {
        Program.startFromSplash()
        val home = Portal.signIn(server)
        Taps.tap(home.get(), "Medications")
        val meds = Program.open<MedicationsActivity>(opened(MedicationsActivity::class.java.name))
        Taps.waitForText(meds.get(), "Request refill")
        Taps.tap(meds.get(), "Request refill")
        val list = Program.open<MedRefillListActivity>(opened(MedRefillListActivity::class.java.name))
        Taps.tap(list.get(), "Lisinopril 10 mg tablet")
        Taps.tap(list.get(), "Next")
        return Program.open(opened(MedRefillActivity::class.java.name))
    }

    private fun opened(name: String) = Program.waitFor {
        shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == name }
    }
}
