/*
 * The common actions a home item carries (standin/actions): a tap goes through the app's action
 * router and the screen's flow handler to the dialer, the map, the share sheet, the browser, a
 * Custom Tab, the in-app web page, the video page, another app after the "leaving the app"
 * prompt, the signed-in provider's liaison, a provider sign-out, or closes the screen. The
 * device's other apps (dialer, maps, browser, the system chooser) are stood in for in the
 * package manager.
 */
package com.ixlato.lib.common.action

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.providerLogin.api.response.AuthedLoginResponse
import com.ixlato.lib.providerLogin.api.response.LiaisonResponse
import com.ixlato.lib.providerLogin.api.response.ProviderResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

/**
 * Every test stands in the device's apps through onHome, then taps home items and checks the
 * intent each tap starts.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class CommonActionsTest {

    /**
     * Clears state from an earlier test, including a stored provider sign-in or a stored choice
     * not to be asked again.
     */
    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun phoneAddressAndShareOpenTheDialerTheMapAndTheShareSheet() {
        Program.standIn("shell", "actions/dial").use {
            onHome { home ->
                tap(home, "Call us")
                // The dial goes through the system chooser, so the dialer intent is the
                // EXTRA_INTENT inside the chooser's intent.
                val dial = Program.nextScreen().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(Intent.ACTION_DIAL to "tel:5551234567", dial.action to dial.dataString)

                tap(home, "Directions")
                val map = Program.nextScreen()
                assertEquals(Intent.ACTION_VIEW, map.action)
                // The data is decoded before comparing because the address's spaces and commas are
                // encoded in the URI.
                assertEquals("geo:39.78,-89.65?q=1 Main St, Springfield", map.data!!.toString().let(android.net.Uri::decode))

                tap(home, "Share the news")
                // Sharing also goes through the chooser; the shared link travels in EXTRA_TEXT.
                val share = Program.nextScreen().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(listOf(Intent.ACTION_SEND, "https://www.example.org/news"), listOf(share.action, share.getStringExtra(Intent.EXTRA_TEXT)))
            }
        }
    }

    @Test
    fun webActionsOpenTheInAppPageTheBrowserACustomTabAndTheVideoPage() {
        Program.standIn("shell", "actions/web").use {
            onHome { home ->
                tap(home, "Guide")
                Program.open<Activity>(Program.nextScreen()).use { page ->
                    Taps.waitForText(page.get(), "Patient guide")
                    // views flattens the whole window, and single() fails if the page holds no
                    // WebView or more than one.
                    val web = views(page.get().window.decorView).filterIsInstance<WebView>().single()
                    assertEquals("https://www.example.org/guide", shadowOf(web).lastLoadedUrl)
                }

                tap(home, "Our website")
                val browser = Program.nextScreen()
                // A plain https link resolves to the stood-in browser as an ACTION_VIEW intent.
                assertEquals(Intent.ACTION_VIEW to "https://www.example.org/", browser.action to browser.dataString)

                tap(home, "Health tips")
                val tab = Program.nextScreen()
                assertEquals("https://www.example.org/tips", tab.dataString)
                // EXTRA_SESSION marks a Custom Tabs launch; it can only be there because onHome
                // gives the browser a Custom Tabs service.
                assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))

                tap(home, "Watch a video")
                Program.open<Activity>(Program.nextScreen()).use { video ->
                    val web = views(video.get().window.decorView).filterIsInstance<WebView>().single()
                    assertEquals("https://www.example.org/video", shadowOf(web).lastLoadedUrl)
                }
            }
        }
    }

    @Test
    fun externalAppLinkAsksBeforeLeavingUntilToldNotTo() {
        Program.standIn("shell", "actions/app").use {
            // Without an app for the pharmacy scheme, the link would have nothing on the device to
            // open.
            device("org.example.pharmacy", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("pharmacy") })
            onHome { home ->
                tap(home, "Pharmacy app")
                // The dialog is cast to AlertDialog so that its OK button can be reached through
                // getButton.
                val prompt = Program.waitFor { ShadowDialog.getLatestDialog() } as AlertDialog
                assertEquals(listOf("Leaving the app", "You are about to open another app.", "Don't show this again", "Cancel", "OK"),
                    Program.texts(prompt.window!!.decorView))
                // Ticking the box before OK makes the app remember not to ask again, which the
                // second tap below relies on.
                prompt.findViewById<CheckBox>(com.ixlato.lib.component.R.id.appLaunchHelperDialogCb)!!.isChecked = true
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                val opened = Program.nextScreen()
                // The opened intent names the pharmacy app's package as well as the link.
                assertEquals(listOf("pharmacy://refills", "org.example.pharmacy"), listOf(opened.dataString, opened.`package`))

                tap(home, "Pharmacy app")
                assertEquals("pharmacy://refills", Program.nextScreen().dataString)
                // The latest dialog is still the first prompt, which shows that the second tap
                // opened the app without asking again.
                assertEquals(prompt, ShadowDialog.getLatestDialog())
            }
        }
    }

    @Test
    fun liaisonActionsReachTheProvidersLiaisonLogoutSignsOutAndDismissCloses() {
        Program.standIn("shell", "actions/provider").use {
            onHome { home ->
                // A provider signed in earlier (the provider login screen stores its answer so).
                val provider = koin.get<ProviderLoginProvider>()
                // Stores a signed-in answer whose liaison carries a phone number and a site, which
                // the liaison actions below read.
                provider.saveAuthResponse(AuthedLoginResponse(true, ProviderResponse(null, null, "Ann", "Lee", null, null, null, null, null, null,
                    LiaisonResponse("Liaison", "555-987-6543", "https://www.example.org/liaison"))))

                tap(home, "Call my liaison")
                val dial = Program.nextScreen().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                // The liaison's number, stored as "555-987-6543", reaches the dialer as
                // "tel:5559876543", its dashes left out.
                assertEquals(Intent.ACTION_DIAL to "tel:5559876543", dial.action to dial.dataString)

                tap(home, "Liaison site")
                val site = Program.nextScreen()
                assertEquals(Intent.ACTION_VIEW to "https://www.example.org/liaison", site.action to site.dataString)

                tap(home, "Provider sign out")
                // Signing out leads back to the home tabs screen.
                assertEquals("HomescreenTabsActivity", Program.nextScreen().component!!.className.substringAfterLast('.'))
                // The stored answer is gone and isAuthed is false, so a later liaison tap would
                // find no liaison.
                assertEquals(null to false, provider.authResponse to provider.isAuthed())

                tap(home, "Close")
                // takeIf turns false into null, which waitFor treats as not yet, so the wait lasts
                // until the home is finishing.
                assertTrue(Program.waitFor { home.isFinishing.takeIf { it } })
            }
        }
    }

    /** Starts the program to its home screen, with the device's dialer, maps, browser and chooser. */
    private fun onHome(block: (Activity) -> Unit) {
        // Each stood-in app is an activity that answers one action and scheme, so the app's
        // implicit intents resolve instead of failing for want of a handler.
        device("com.android.dialer", IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel") })
        device("com.google.android.apps.maps", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("geo") })
        device(BROWSER, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https"); addDataScheme("http") })
        // The chooser is put under the "android" package so that ACTION_CHOOSER intents resolve.
        device("android", IntentFilter(Intent.ACTION_CHOOSER))
        // The browser serves Custom Tabs.
        val tabs = ComponentName(BROWSER, "$BROWSER.CustomTabsService")
        // The service is registered under the browser's package and answers the Custom Tabs
        // connection action, so the app finds a browser that serves Custom Tabs.
        shadowOf(Program.app.packageManager).addServiceIfNotPresent(tabs)
        shadowOf(Program.app.packageManager).addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        // startFromSplash gives the home screen's intent; the opened home is handed to block and
        // closed when block returns.
        Program.open<Activity>(Program.startFromSplash()).use { block(it.get()) }
    }

    /** An app on the device whose activity takes the intents [filter] matches. */
    private fun device(packageName: String, filter: IntentFilter) {
        // The activity's name joins the package, "Main" and the action's last part; for example
        // "com.android.dialer" with ACTION_DIAL becomes "com.android.dialer.MainDIAL".
        val activity = ComponentName(packageName, "$packageName.Main${filter.getAction(0).substringAfterLast('.')}")
        // Implicit activity starts only match filters that carry CATEGORY_DEFAULT, so the filter
        // gets it before it is registered.
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        shadowOf(Program.app.packageManager).addActivityIfNotPresent(activity)
        shadowOf(Program.app.packageManager).addIntentFilterForActivity(activity, filter)
    }

    /** Taps the home item showing [text] once the home shows it (what the home started before is passed over). */
    private fun tap(home: Activity, text: String) {
        Taps.waitForText(home, text)
        // Each call to nextStartedActivity takes one intent off the queue, so this loop empties it
        // until null.
        while (shadowOf(Program.app).nextStartedActivity != null) continue
        Taps.tap(home, text)
    }

    /**
     * Walks the tree depth first, each view before its children; a view that isn't a ViewGroup
     * ends its branch.
     */
    private fun views(view: android.view.View): List<android.view.View> =
        listOf(view) + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private companion object {
        // One package serves as both the browser activity and the Custom Tabs service, so Custom
        // Tab launches go to the same app as plain links.
        const val BROWSER = "com.android.chrome"
    }
}
