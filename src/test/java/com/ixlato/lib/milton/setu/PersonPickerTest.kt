/*
 * The portal's person picker for a link whose person is ambiguous: a user who may see a family
 * member's record besides their own (standin/portal-maps-family) has the whole family selected (the
 * picker's default for several persons) and taps a portal app link; the bridge's deep-link resolver
 * finds no one person for it, so the picker screen asks whom it is for, and the person tapped gets
 * the feature's portal screen.
 */
package com.ixlato.lib.milton.setu

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.picker.ui.PickerActivity
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PersonPickerTest {

    @Test
    fun aLinkForNoOnePersonAsksWhomItIsFor() {
        Program.standIn("home", "portal", "portal-family", "portal-bridge", "portal-maps-family").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get() as AppCompatActivity
            // The accounts picker shows both persons, the family selected as it opens.
            AppLinks.open(home, "picker")
            val accounts = Program.waitFor { ShadowDialog.getShownDialogs().lastOrNull { Program.texts(it.window!!.decorView).isNotEmpty() } }
            assertEquals(listOf("Accounts", "Me", "Sam Doe", "Sign out"), Program.texts(accounts.window!!.decorView))
            accounts.dismiss()
            AppLinks.open(home, "epic/trackmyhealth")
            val next = Program.nextScreen()
            assertEquals(PickerActivity::class.java.name, next.component?.className)
            Program.open<Activity>(next).use { picker ->
                assertEquals(listOf("Pat Doe", "Sam Doe"),
                    ComposeLayout.waitFor { Program.texts(picker.get()).filter { t -> t.isNotBlank() }.takeIf { t -> t.isNotEmpty() } })
                Taps.tap(picker.get(), "Sam Doe")
                assertEquals(TrackMyHealthActivity::class.java.name, Program.nextScreen().component?.className)
                assertEquals("S2", koin.get<EpicRepository>().getCurrentPerson()?.wprid)
            }
        }
    }
}
