/*
 * The action router (CommonActionHandlerImpl): each internal app-link authority it routes, tapped
 * on the home screen, opens its screen; an authority it doesn't know opens the placeholder.
 */
package com.ixlato.app.enterprise.shell

import androidx.appcompat.app.AppCompatActivity
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Robolectric runs the test on the JVM against the Android framework, and LazyLoad.ON leaves the
 * Application uncreated until the test first uses it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ActionRouterTest {

    /** App link -> the activity it opens (modal navigation). */
    private val screens = mapOf(
        "blog" to "lib.blog.ui.BlogActivity",
        "coffey_health_library" to "lib.library.coffey.ui.LibraryActivity",
        "doctors" to "lib.providers.ui.ProvidersActivity",
        "events" to "lib.events.ui.EventsActivity",
        "external_links/news" to "lib.externalLinks.ui.ExternalLinksActivity",
        "flash_valet" to "lib.valet.ui.ValetActivity",
        "home" to "app.enterprise.ui.home.HomescreenTabsActivity",
        "introduction" to "lib.introduction.ui.IntroActivity",
        "locations" to "lib.locations.ui.LocationsActivity",
        "login/authcheck" to "lib.login.ui.LoginActivity",
        "find_a_location_map" to "lib.mapWidget.ui.MapWidgetActivity",
        "meal_plans/weekly" to "lib.mealplans.ui.MealPlansActivity",
        "mychart" to "app.enterprise.ui.mychart.MyChartActivity",
        "mychart_native_login" to "app.enterprise.ui.mychart.MyChartNativeLoginActivity",
        "meditations" to "lib.meditations.ui.MeditationsActivity",
        "message" to "lib.message.ui.MessageActivity",
        "page" to "lib.pagebuilder.ui.PageBuilderActivity",
        "patient_simplifier" to "lib.patientSimplifier.ui.main.PatientSimplifierActivity",
        "patient_simplifier_summaries" to "lib.patientSimplifier.ui.pastsummary.PatientSimplifierSummariesActivity",
        "patient_simplifier_profile" to "lib.patientSimplifier.ui.profile.PatientSimplifierProfileActivity",
        "nutrition_simplifier" to "lib.patientSimplifier.ui.nutritionSimplifier.NutritionSimplifierActivity",
        "document_simplifier" to "lib.patientSimplifier.ui.documentSimplifier.DocumentSimplifierActivity",
        "provider_login" to "lib.providerLogin.ui.ProviderLoginActivity",
        "referral" to "lib.referralWidget.ui.ReferralWidgetActivity",
        "segmented_tabs" to "lib.segmentedView.ui.SegmentedViewActivity",
        "specialties" to "lib.specialties.ui.SpecialtiesActivity",
        "terms_of_service" to "lib.eula.EulaActivity",
        "wayfinding" to "lib.wayfinding.ui.WayfindingActivity",
        "gozio_wayfinding" to "lib.gozio.ui.GozioActivity",
        "multi_blogs" to "lib.blog.ui.BlogActivity",
        "webview" to "lib.webclient.ui.WebClientActivity",
        "zoom?confno=123" to "lib.zoom.ZoomTransparentActivity",
        "zoom2/123?pwd=secret" to "lib.zoom.ZoomTransparentActivity",
        "nowhere" to "lib.homescreen.ui.placeholder.PlaceholderActivity",
    )

    /**
     * Every link is opened in turn from the same home screen, and the whole result is checked in
     * one assertion, so a failure lists every link that reached the wrong screen.
     */
    @Test
    fun eachAppLinkOpensItsScreen() {
        // use closes what standIn returns when the block ends, even when an assertion throws.
        Program.standIn("shell").use {
            // The screen the splash starts next is opened as the home screen that every link below
            // is tapped on.
            Program.open<AppCompatActivity>(Program.startFromSplash()).use { home ->
                val opened = screens.keys.associateWith { link ->
                    AppLinks.open(home.get(), link, name = "Title")
                    // Strips the shared package prefix so the name matches the map's values:
                    // com.ixlato.lib.blog.ui.BlogActivity becomes lib.blog.ui.BlogActivity, and a
                    // name without the prefix stays as it is; the !! fails the test when the
                    // started intent names no component.
                    Program.nextScreen().component!!.className.removePrefix("com.ixlato.")
                }
                // Map equality ignores order, and keys may share a value: blog and multi_blogs
                // both expect BlogActivity, and both zoom links expect ZoomTransparentActivity.
                assertEquals(screens, opened)

                // The picker opens as a dialog over the screen; an unknown link pushed in place
                // shows the placeholder fragment.
                AppLinks.open(home.get(), "picker")
                // With Navigation.PUSH the unknown link is expected to put the placeholder on the
                // home screen as a fragment, where modal navigation started PlaceholderActivity.
                AppLinks.open(home.get(), "nowhere", Navigation.PUSH, name = "Title")
                // The block gives null until PlaceholderFragment is among the fragment names, so
                // the list it returns is one that holds it.
                val fragments = Program.waitFor {
                    home.get().supportFragmentManager.fragments.map { it.javaClass.simpleName }
                        .takeIf { "PlaceholderFragment" in it }
                }
                // The fragment list is the failure message, so a missing picker shows what was
                // attached instead.
                assertTrue(fragments.toString(), "PickerDialogFragment" in fragments)
            }
        }
    }
}
