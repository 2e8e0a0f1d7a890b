/*
 * The portal's language switch, signed in: the organization allows English and Spanish (its
 * login answer), Account Settings' Language row opens the language picker, and the language
 * picked and saved becomes the app's own locale and is kept for the organization. A language kept
 * earlier that the organization no longer allows is dropped at sign-in, with its notice.
 */
package com.ixlato.app.enterprise.ui.mychart.account

import android.app.LocaleManager
import android.os.LocaleList
import android.view.View
import android.view.ViewGroup
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.LocaleSwitchHelper
import epic.mychart.android.library.utilities.LocaleUtil
import epic.mychart.android.library.utilities.SystemPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalLanguageTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aPickedLanguageBecomesTheAppsLanguage() {
        Program.standIn("home", "portal", "portal-locale").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Pat Doe")
            shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
            val settings = Program.open<ComponentActivity>(nextComponentScreen()).get()
            Taps.tap(settings, ComposeLayout.waitForText(settings, "Language"))
            val picker = Program.open<ComponentActivity>(nextComponentScreen()).get()
            Taps.tap(picker, ComposeLayout.waitForText(picker, "español (Estados Unidos)"))
            // Save (a button view inside the Compose screen) shows once another language is picked.
            val save = ComposeLayout.waitFor { views(picker.window.decorView).filterIsInstance<CoreButton>().firstOrNull { it.text == "Save" } }
            views(save).first { it.hasOnClickListeners() }.performClick()
            assertEquals("es-US", appLocales().toLanguageTags())
            assertEquals("es-US", SystemPreferences.getString(LocaleUtil.STORED_PREFERRED_LOCALE_KEY + WebServer.getCurrentServer().orgId, null))
        }
    }

    @Test
    fun aKeptLanguageTheOrganizationNoLongerAllowsIsDroppedWithItsNotice() {
        Program.standIn("home", "portal", "portal-locale").use { server ->
            Program.startFromSplash()
            val orgId = WebServer.createBrandedServer(Program.app)!!.orgId
            LocaleSwitchHelper.storeLocale(orgId, "fr-FR")
            Program.app.getSystemService(LocaleManager::class.java)!!.applicationLocales = LocaleList.forLanguageTags("fr-FR")
            Portal.signIn(server)
            assertEquals("Your chosen language is no longer available. The app will use the default language.", ShadowToast.getTextOfLatestToast())
            assertEquals("", appLocales().toLanguageTags())
            assertNull(SystemPreferences.getString(LocaleUtil.STORED_PREFERRED_LOCALE_KEY + orgId, null))
        }
    }

    private fun appLocales() = Program.app.getSystemService(LocaleManager::class.java)!!.applicationLocales

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun nextComponentScreen() = Program.waitFor {
        shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
    }
}
