/*
 * Portal jobs after sign-in: on a server whose patients use the home page, sign-in loads the home
 * page menus from the organization's server before the portal home opens; leaving the family
 * access page asks the server again for the patients the user may see, and its answer has the
 * patient's personal preferences fetched anew.
 */
package com.ixlato.app.enterprise.ui.mychart.login

import android.location.LocationManager
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalMenusTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun signInLoadsTheHomePageMenusBeforeThePortalHome() {
        Program.standIn("home", "portal", "portal-menus").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Pat Doe")
            val menus = server.requests().single { it.path == "/rest_2019/homepage/getmenus" }
            assertTrue("\"TotalShortcutButtons\":4" in menus.body.readUtf8())
        }
    }

    @Test
    fun leavingFamilyAccessRefreshesThePatientAccesses() {
        Program.standIn("home", "portal", "portal-family", "portal-menus-access").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            WebPages.online()
            shadowOf(Program.app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
            Taps.tap(home, Taps.waitForText(home, "Family Access"))
            val page = Program.open<WebFamilyAccessActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == WebFamilyAccessActivity::class.java.name }
            })
            val accesses = { server.requests().count { it.path == "/rest_2019/Authentication/GetPatientAccesses" } }
            val before = accesses()
            page.pause().stop().destroy()
            Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2024/Preferences/GetPersonalPreferences" } }
            assertEquals(before + 1, accesses())
        }
    }
}
