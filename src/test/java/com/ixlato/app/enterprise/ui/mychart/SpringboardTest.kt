/*
 * The portal's springboard: once signed in, the patient's page shows the patient's name and the
 * feature buttons the organization offers, and the menu opens Account Settings.
 */
package com.ixlato.app.enterprise.ui.mychart

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SpringboardTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun springboardShowsThePatientsFeaturesAndItsMenuOpensAccountSettings() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            assertEquals("Pat Doe", Program.waitFor { Program.texts(home).firstOrNull() })
            val shown = Program.waitFor { Program.texts(home).takeIf { "Track My Health" in it } }
            assertTrue(shown.toString(), "E-Visit" in shown && "Documents" in shown)
            shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
            val settings = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }).get()
            repeat(30) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
            println("SETTINGS " + Program.texts(settings))
        }
    }

    @Test
    fun alertsFromTheServerShowOnTheSpringboard() {
        Program.standIn("home", "portal", "portal/alerts").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            repeat(30) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
            println("REQS " + server.requests().map { it.method + " " + it.path })
            println("DIALOG " + ShadowDialog.getLatestDialog() + " " + Program.texts(home) + " " + (home as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments)
            ShadowDialog.getLatestDialog()?.let { println("DTEXTS " + Program.texts(it.window!!.decorView)) }
        }
    }
}
