/*
 * The SDK login screen's organizations: the add-organization card opens the organization picker,
 * and a Get Help option whose link selects another organization (epichttp://orgselect?orgId=...)
 * opens the login screen on that organization. Leaving the linked accounts page refreshes the
 * patient accesses.
 */
package com.ixlato.app.enterprise.ui.mychart.login

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.authentication.R as AuthR
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import com.ixlato.app.enterprise.testing.OrgPicker
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServerPreferences
import epic.mychart.android.library.utilities.SystemPreferences
import epic.mychart.android.library.utilities.ThisDeviceStore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric runs each test in a simulated Android environment, with the Application created
 * lazily on first use.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalLoginOrgsTest {

    /**
     * The program state is cleared first, and only then is the preferences flag reset.
     */
    @Before
    fun clearEarlierProgram() {
        ProgramReset.clear()
        // A null receiver works here only because the field is static. Setting it to false makes
        // the next use of SystemPreferences initialize it again instead of reusing the earlier
        // test's setup.
        SystemPreferences::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
    }

    /**
     * Collects text views depth-first in child order, with Buttons included because they are
     * TextViews. A view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Starts the app with a phonebook of two organizations and walks the onboarding picker to the first. */
    private fun loginScreen(server: StandInServer): Activity {
        // The phonebook answer is registered before startup. It lists ORG-1 and ORG-2, each
        // pointing at its own path on this same server, and the tests later check those IDs.
        server.answer("GET", "/phonebook/orgs.xml", 200, "<ArrayOfWebServer>" +
            "<WebServer><OrgID>ORG-1</OrgID><name>Lakeside Health</name><locations>Springfield</locations>" +
            "<country>US</country><url>${server.url("/MyChart/")}</url></WebServer>" +
            "<WebServer><OrgID>ORG-2</OrgID><name>Bayside Clinic</name><locations>Shelbyville</locations>" +
            "<country>US</country><url>${server.url("/Bayside/")}</url></WebServer></ArrayOfWebServer>")
        Program.startFromSplash()
        MyChartManager.getMyChartManager().setCustomServerEnabled(Program.app, true)
        MyChartManager.getMyChartManager().setCustomServerUrlValue(server.url("/phonebook/orgs.xml"))
        ThisDeviceStore.setEulaAccepted()
        // pickAtLogin returns the login activity once the first organization has been chosen.
        val login = OrgPicker.pickAtLogin("Lakeside Health")
        Taps.waitForText(login, "Log in")
        return login
    }

    @Test
    fun aGetHelpOptionThatSelectsAnotherOrganizationOpensItsLogin() {
        Program.standIn("home", "portal-orgs-login").use { server ->
            val login = loginScreen(server)
            // The credentials entered here lead to a failure dialog, which the test waits for
            // next.
            login.findViewById<MyChartEditTextView>(AuthR.id.wp_username)!!.editText.setText("patient")
            login.findViewById<MyChartEditTextView>(AuthR.id.wp_password)!!.editText.setText("secret")
            Taps.tap(login, "Log in")
            val failed = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            // The failure dialog's neutral button opens Get Help.
            failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            // !== skips the failure dialog itself, so only a newer dialog showing the switch
            // option matches.
            val help = Program.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== failed && "Switch to Bayside Clinic" in Program.texts(it.window!!.decorView) } }
            val option = textViews(help.window!!.decorView).first { it.text?.toString() == "Switch to Bayside Clinic" }
            // The climb starts at the option's own TextView and goes up through its parents to the
            // first clickable one. first throws if no view on that chain is clickable.
            generateSequence<View>(option) { it.parent as? View }.first { it.isClickable }.performClick()
            val next = Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == LoginActivity::class.java.name } }
            // ORG-2 is the OrgID that the phonebook gives Bayside Clinic.
            assertEquals("ORG-2", next.getStringExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID"))
            val switched = Program.open<Activity>(next).get()
            Taps.waitForText(switched, "Bayside Clinic")
        }
    }

    @Test
    fun theAddOrganizationCardOpensThePickerWhichSavesThePickedOrganization() {
        Program.standIn("home", "portal-orgs-login").use { server ->
            val login = loginScreen(server)
            // The card is found by its label; the click then goes to the nearest clickable
            // ancestor, as with the Get Help option.
            val card = textViews(login.window.decorView).first { it.text?.toString() == "Add organization" }
            generateSequence<View>(card) { it.parent as? View }.first { it.isClickable }.performClick()
            val picker = Program.open<Activity>(Program.waitFor {
                // This activity's own queue of started activities is drained until an intent whose
                // class name ends in OrgSelectionActivity appears.
                shadowOf(login).nextStartedActivity?.takeIf { it.component?.className?.endsWith(".OrgSelectionActivity") == true }
            }).get()
            OrgPicker.pick(picker, "Bayside Clinic")
            // The test waits for the picker to finish, so the saved list is read only after the
            // pick.
            Program.waitFor { picker.isFinishing.takeIf { it } }
            // The order matters: ORG-1, picked during onboarding, comes first, and ORG-2 is
            // appended by this pick.
            assertEquals(listOf("ORG-1", "ORG-2"), WebServerPreferences.getSavedOrgIds())
        }
    }

    @Test
    fun leavingTheLinkedAccountsPageRefreshesThePatientAccesses() {
        Program.standIn("home", "portal", "portal-acct-linked", "portal-orgs-linked").use { server ->
            val page = WebPages.linkedAccountsPage(server)
            // The lambda recounts the request log on every call, so each read reflects the log at
            // that moment.
            val accesses = { server.requests().count { it.path == "/rest_2019/Authentication/GetPatientAccesses" } }
            val before = accesses()
            // The controller moves the page through pause, stop and destroy, which is what leaving
            // the page means here.
            page.pause().stop().destroy()
            // The test passes once at least one more GetPatientAccesses request than before has
            // been logged.
            Program.waitFor { (accesses() > before).takeIf { it } }
        }
    }
}
