/*
 * The portal session: a user who acts for another person accepts the organization's proxy
 * disclaimer during sign-in, as the login answer asks; the organization's branding colours the
 * patient's page and its own name for a feature replaces the app's on the springboard; while the
 * user is active the portal renews its ticket with the organization's server every five minutes
 * (the keep-alive); signing out from the person picker shows the signing-out screen and tells the
 * server that the user logged out.
 */
package com.ixlato.app.enterprise.ui.mychart.springboard

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.general.LogoutActivity
import epic.mychart.android.library.springboard.MainActivity
import epic.mychart.android.library.springboard.PatientSpringboardFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalSessionTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aProxyAcceptsTheProxyDisclaimerDuringSignIn() {
        Program.standIn("home", "portal", "portal-session-proxy").use { server ->
            Program.startFromSplash()
            // Here the sign-in is only submitted: the proxy's login answer leads first to the
            // disclaimer, not to the home screen.
            Portal.submit(server)
            // Each poll pops one started intent. An intent of another class yields null and is
            // dropped, so the wait ends only on the terms view.
            val disclaimer = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == OrgTermsConditionsView::class.java.name }
            })
            Taps.waitForText(disclaimer.get(), "You are acting for someone else.")
            // Accepting lets sign-in go on. The test passes once MainActivity is started, with no
            // further assertion.
            Taps.tap(disclaimer.get(), "Accept")
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
        }
    }

    @Test
    fun theOrganizationsBrandingColoursThePatientsPage() {
        Program.standIn("home", "portal", "portal-session-branding").use { server ->
            val login = javaClass.getResource("/standin/portal-session-branding/login.json")!!.readText()
            server.answer("POST", "/rest_2019/Authentication/Login", 200, login.replace("SERVER/", server.url("/")))
            Program.startFromSplash()
            // The cast to FragmentActivity gives access to supportFragmentManager.
            val home = Portal.signIn(server).get() as FragmentActivity
            // Waits until the springboard fragment is attached and has built its view. Before
            // that, the view is null and the wait goes on.
            val page = Program.waitFor { home.supportFragmentManager.fragments.filterIsInstance<PatientSpringboardFragment>().firstOrNull()?.view }
            // The cast fails the test if the page's background is anything but a plain colour.
            assertEquals(Color.parseColor("#123456"), (page.background as ColorDrawable).color)
        }
    }

    @Test
    fun theOrganizationsNameForAFeatureReplacesTheAppsOnTheSpringboard() {
        Program.standIn("home", "portal", "portal-session-strings").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            // Waits for the organization's name to appear before checking that the app's own name
            // is absent. Checking earlier could pass only because the springboard had not drawn
            // yet.
            val shown = Program.waitFor { Program.texts(home).takeIf { "My Readings" in it } }
            assertTrue(shown.toString(), "Track My Health" !in shown)
        }
    }

    @Test
    fun anActiveSessionRenewsItsTicketEveryFiveMinutes() {
        Program.standIn("home", "portal", "portal-session").use { server ->
            Program.startFromSplash()
            Portal.signIn(server)
            // No ticket renewal right after sign-in, so a later one can only come from the
            // five-minute timer.
            assertTrue(server.requests().none { it.path == "/rest_2018/UpdateTicket" })
            // Advances the paused main looper's clock by five minutes and runs every task that
            // falls due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
            Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2018/UpdateTicket" } }
        }
    }

    @Test
    fun signingOutShowsTheSigningOutScreenAndTellsTheServer() {
        Program.standIn("home", "portal", "portal-bridge", "portal-session").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            // signOut takes an AppCompatActivity, hence the cast.
            Portal.signOut(home.get() as AppCompatActivity)
            val logout = Program.nextScreen()
            assertEquals(LogoutActivity::class.java.name, logout.component?.className)
            // use closes the opened screen when the block ends.
            Program.open<Activity>(logout).use {
                assertTrue(it.get().findViewById<View>(R.id.wp_logout_background)!!.isShown)
                // The logout request may be sent after the screen shows, so the test waits for it
                // instead of reading the requests at once.
                val request = Program.waitFor { server.requests().firstOrNull { r -> r.path == "/rest_2018/logout" } }.body.readUtf8()
                assertTrue(request, "<Comment>Logout</Comment>" in request)
            }
        }
    }

}
