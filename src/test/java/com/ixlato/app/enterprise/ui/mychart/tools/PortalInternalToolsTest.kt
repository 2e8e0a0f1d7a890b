/*
 * The feature links of the portal SDK's internal tools and the app preferences (HomePageLinks):
 * signed in, "button_sandbox" opens the button sandbox, whose tap restyles its buttons;
 * "svg_theme_library" opens the branded theme's SVG library viewer, empty while the rasterizer is
 * off; "apppreferences" opens the app preferences with their default groups (the test and theme
 * editor groups are for test environments only); the theme editor, which the preferences open in
 * test environments, shows its sample overrides again once it applies them and starts anew.
 */
package com.ixlato.app.enterprise.ui.mychart.tools

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.R as CoreR
import com.brivitra.patientengagement.core.session.theme.override.SiteWideThemeOverrideActivity
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.SVGLibraryViewerActivity
import epic.mychart.android.library.general.theme.BrandedTheme
import epic.mychart.android.library.preferences.MyChartPreferencesActivity
import epic.mychart.android.library.prelogin.WebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalInternalToolsTest {

    /**
     * Clears the program after each test, so the next one starts from a fresh state.
     */
    @After
    fun reset() = ProgramReset.clear()

    /** Signed in, runs the link and hands the screen it opens to [check]. */
    private fun <A : Activity> opened(link: String, check: (A) -> Unit) =
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            // Signs in and runs the link from the home screen that the sign-in returns.
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), link)
            check(Program.open<A>(Program.nextScreen()).get())
        }

    @Test
    fun buttonSandboxLinkShowsTheButtonsAndATapRestylesThem() {
        opened<ComponentActivity>("epichttp://button_sandbox") { sandbox ->
            Taps.waitForText(sandbox, "Standard button")
            val texts = Program.texts(sandbox)
            // The comparison runs from "Icon after text" to the end of the texts, so anything
            // shown before that label is not checked.
            assertEquals(listOf("Icon after text", "Disabled", "Loading", "Vertical", "Standard button", "Floating button", "Shortcut button",
                "Link button", "Action strip button", "Button", "Second Button", "Button One", "Button Two"),
                texts.subList(texts.indexOf("Icon after text"), texts.size))
            Taps.tap(sandbox, "Standard button")
            // Tapping "Standard button" must turn these five buttons NEGATIVE while db_horizontal
            // stays POSITIVE.
            val restyled = listOf(CoreR.id.db_bb, CoreR.id.db_lg, CoreR.id.db_md, CoreR.id.db_lb, CoreR.id.db_lb3)
            assertEquals(List(5) { ButtonTone.NEGATIVE }, restyled.map { sandbox.findViewById<CoreButton>(it)!!.tone })
            assertEquals(ButtonTone.POSITIVE, sandbox.findViewById<CoreButton>(CoreR.id.db_horizontal)!!.tone)
        }
    }

    @Test
    fun aCoreButtonGivenADescriptionInItsLayoutIsBuiltAndPassesItToItsInnerButton() {
        opened<ComponentActivity>("epichttp://button_sandbox") { sandbox ->
            val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.contentDescription, "Pay").build()
            val button = CoreButton(sandbox, attrs)
            assertEquals("Pay", button.contentDescription.toString())
            // The inner button only has to start with "Pay", so it may add more text after it.
            assertTrue(button.getChildAt(0).contentDescription.toString().startsWith("Pay"))
        }
    }

    @Test
    fun svgThemeLibraryLinkOpensTheBrandedThemesViewerWithNoImagesWhileTheRasterizerIsOff() {
        Program.standIn("home", "portal", "portal-session-branding").use { server ->
            val login = javaClass.getResource("/standin/portal-session-branding/login.json")!!.readText()
            server.answer("POST", "/rest_2019/Authentication/Login", 200, login.replace("SERVER/", server.url("/")))
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            // Waits until the current theme is a BrandedTheme with an assets provider, so the
            // viewer opens against the branded theme rather than an earlier one.
            Program.waitFor { (WebServer.getCurrentTheme() as? BrandedTheme)?.assetsProvider }
            DeepLinkManager.executeUrl(home, "epichttp://svg_theme_library")
            val viewer = Program.open<SVGLibraryViewerActivity>(Program.nextScreen()).get()
            assertEquals("Show SVG Library", ShadowToast.getTextOfLatestToast())
            assertEquals("SVG Library Viewer", viewer.title)
            // The list must be empty: with the rasterizer off the viewer has no images to show.
            assertEquals(0, viewer.findViewById<RecyclerView>(R.id.svg_list)!!.adapter!!.itemCount)
        }
    }

    @Test
    fun appPreferencesLinkShowsTheDefaultGroups() {
        opened<MyChartPreferencesActivity>("epichttp://apppreferences") { preferences ->
            Taps.waitForText(preferences, "About")
            val texts = Program.texts(preferences)
            // The labels from "Server" through "About" must be exactly these, in this order, with
            // nothing between them.
            assertEquals(listOf("Server", "Use a custom server", "Custom server address", "App", "Allow screenshots", "About"),
                texts.subList(texts.indexOf("Server"), texts.indexOf("About") + 1))
            // Checked over every text on the screen: neither the test group nor the theme editor
            // group may show here.
            assertTrue(texts.toString(), "Testing" !in texts && "Theme" !in texts)
        }
    }

    @Test
    fun theThemeEditorShowsItsSampleOverridesOnceItStartsAnew() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            // As the preferences' "Open theme editor" button starts it
            home.startActivity(Intent(home, SiteWideThemeOverrideActivity::class.java))
            val editor = Program.open<SiteWideThemeOverrideActivity>(editorScreen()).get()
            // The editor's fields are built by a Compose layout, so this waits until at least one
            // EditText exists before tapping.
            ComposeLayout.waitFor { editTexts(editor.window.decorView).takeIf { it.isNotEmpty() } }
            // The tap must start the editor again, which the next editorScreen call picks up.
            Taps.tap(editor, "Use Ugly Sweater")
            val anew = Program.open<SiteWideThemeOverrideActivity>(editorScreen()).get()
            val values = ComposeLayout.waitFor { editTexts(anew.window.decorView).map { it.text.toString() }.takeIf { it.isNotEmpty() } }
            // The fresh editor's fields must hold the two sample colors.
            assertTrue(values.toString(), "#21c1b5" in values && "#a2364a" in values)
        }
    }

    /**
     * Waits until the next started activity is the theme editor and returns its intent.
     */
    private fun editorScreen() = Program.waitFor {
        shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == SiteWideThemeOverrideActivity::class.java.name }
    }

    /**
     * Every EditText under the view, depth first; other leaf views add nothing.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
