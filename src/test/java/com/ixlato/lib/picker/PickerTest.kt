/*
 * Proves the person picker from the program's start: the home toolbar's picker (proxy_picker in the
 * home answer) and the picker dialog a "picker" link opens through the app's router.
 */
package com.ixlato.lib.picker

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.homescreen.clearProgram
import com.ixlato.lib.homescreen.nextAppScreen
import com.ixlato.lib.homescreen.openLink
import com.ixlato.lib.homescreen.showing
import com.ixlato.lib.homescreen.tap
import com.ixlato.lib.homescreen.ui.tabs.BaseHomescreenTabsActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PickerTest {

    @Before
    fun clearEarlierProgram() = clearProgram()

    @After
    fun clearThisProgram() = clearProgram()

    @Test
    fun toolbarPickerOffersSignInWhileNoOneIsSignedIn() {
        Program.standIn("homescreen").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Sign in")
                tap(home.get(), "Sign in")
                assertEquals("PageBuilderActivity", nextAppScreen().component!!.shortClassName.substringAfterLast('.'))
            }
        }
    }

    @Test
    fun pickerLinkOpensThePickerDialog() {
        Program.standIn("homescreen").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                openLink(home.get(), "picker", "modal")
                // No one is signed in to the portal: the dialog holds its title and no persons.
                val dialog = Program.waitFor { ShadowDialog.getLatestDialog() }
                assertEquals(listOf("Whose records"), Program.texts(dialog.window!!.decorView))
            }
        }
    }
}
