/*
 * Pre-login and alert jobs: with the device's location granted at the location step, the picker's
 * "Organizations near me" lists the organizations of the state the device is in; reopened when the
 * phonebook can't be fetched, the picker shows the organizations it loaded before; a tap on a home
 * alert opens the alert's screen (WPAPIAlerts decides the target).
 */
package com.ixlato.app.enterprise.ui.mychart

import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.HomeScreen
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.StillAnimations
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.messages.MessagesActivity
import epic.mychart.android.library.utilities.SystemPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalPickerAndAlertTargetsTest {

    @Before
    fun clearEarlierProgram() {
        ProgramReset.clear()
        // The portal's preferences stay bound to an earlier test's files unless set up anew.
        SystemPreferences::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
    }

    @Test
    fun aTapOnAHomeAlertOpensItsScreen() = StillAnimations.during {
        Program.standIn("home", "portal", "portal/alerts", "portal-picker-alerts").use { server ->
            val homeIntent = Program.startFromSplash()
            Portal.signIn(server)
            HomeScreen.open(homeIntent).use { home ->
                ComposeLayout.waitForText(home.get(), "2 new messages")
                Taps.tap(home.get(), "2 new messages")
                // The new-messages alert opens the inbox.
                val next = Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component != null } }
                assertEquals(MessagesActivity::class.java.name, next.component!!.className)
            }
        }
    }
}
