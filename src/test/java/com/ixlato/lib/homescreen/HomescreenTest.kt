/*
 * Proves the home screen's jobs from the program's start: the splash opens the tabs activity, whose
 * tabs, home items, drawer and page-builder pages come from the stand-in (standin/homescreen).
 */
package com.ixlato.lib.homescreen

import android.app.Activity
import android.os.Looper
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import androidx.drawerlayout.widget.DrawerLayout
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.homescreen.ui.drawer.icon.DrawerIconWithBadge
import com.ixlato.lib.homescreen.ui.tabs.BaseHomescreenTabsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class HomescreenTest {

    /** Tests share one JVM: each clears what the program before it left, and what it leaves itself. */
    @Before
    fun clearEarlierProgram() = clearProgram()

    @After
    fun clearThisProgram() = clearProgram()

    @Test
    fun homeShowsTheServerTabsAndHomeItems() {
        Program.standIn("homescreen").use {
            Program.open<Activity>(Program.startFromSplash()).use {
                val home = it.get()
                // The server's items arrive asynchronously, so each test first waits for a known
                // home item before it asserts or taps anything.
                val shows = showing(home, "Our services")
                assertEquals("HomescreenTabsActivity", home.javaClass.simpleName)
                assertTrue(shows.containsAll(listOf("Home", "Services", "See what we offer")))
            }
        }
    }

    @Test
    fun bottomTabTapAndAHomeItemLinkingToATabSwitchTabs() {
        Program.standIn("homescreen").use {
            Program.open<Activity>(Program.startFromSplash()).use {
                val home = it.get()
                showing(home, "Our services")
                // Switches with the bottom tab, then returns with the Home tab. The last tap is on
                // a home item whose link names the Services tab.
                tap(home, "Services")
                showing(home, "Primary care and urgent care")
                tap(home, "Home")
                showing(home, "Our services")
                tap(home, "Our services")
                val shows = showing(home, "Primary care and urgent care")
                // The home item's text must be gone, which shows that the tab switched rather than
                // a new screen opening over the home.
                assertTrue("Our services" !in shows)
            }
        }
    }

    @Test
    fun drawerIconShowsTheUnreadCount() {
        Program.standIn("homescreen").use {
            Program.open<Activity>(Program.startFromSplash()).use {
                val icon = Program.waitFor { find<DrawerIconWithBadge>(it.get().window.decorView) }
                val badge = Program.waitFor { views(icon).filterIsInstance<TextView>().firstOrNull { t -> t.text == "3" } }
                settle(it.get())
                // The alpha is checked only after settle has advanced the main looper, so any fade
                // scheduled on the looper has already run.
                assertEquals(1f, (badge.parent as View).alpha)
            }
        }
    }

    @Test
    fun drawerShowsItsItemsWithBadgesAndSignOutAsksFirst() {
        Program.standIn("homescreen").use { server ->
            Program.open<Activity>(Program.startFromSplash()).use {
                val home = it.get()
                showing(home, "Our services")
                Program.waitFor { find<DrawerIconWithBadge>(home.window.decorView) }.performClick()
                settle(home)
                assertTrue(Program.texts(home).containsAll(listOf("Welcome", "Messages", "3", "Sign out")))
                // The count is taken before signing out, so the wait below needs a new /api/home
                // request and cannot be met by the one made at start.
                val homeAsked = server.requests().count { r -> r.path == "/api/home" }
                tap(home, "Sign out")
                // Casting to AlertDialog throws if the latest dialog is some other kind.
                val dialog = Program.waitFor { ShadowDialog.getLatestDialog() } as AlertDialog
                assertEquals(listOf("Sign Out?", "Are you sure you want to Sign Out?", "NO", "YES"), Program.texts(dialog.window!!.decorView))
                // BUTTON_POSITIVE is the "YES" of the texts above.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                // Signed out, the home is synced again.
                Program.waitFor { server.requests().count { r -> r.path == "/api/home" }.takeIf { n -> n > homeAsked } }
            }
        }
    }

    @Test
    fun unknownLinkShowsComingSoonAndBackClosesTheDrawerThenPopsTheTab() {
        Program.standIn("homescreen").use {
            Program.open<Activity>(Program.startFromSplash()).use {
                val home = it.get()
                showing(home, "Our services")
                Program.waitFor { find<DrawerIconWithBadge>(home.window.decorView) }.performClick()
                settle(home)
                tap(home, "Messages")
                settle(home)
                assertTrue(Program.texts(home).any { t -> t.startsWith("Coming Soon") })
                home.onBackPressed()
                settle(home)
                val drawerClosed = Program.texts(home)
                // The first back closes only the drawer: its item is gone, but the Coming Soon
                // screen stays.
                assertTrue("Messages" !in drawerClosed && drawerClosed.any { t -> t.startsWith("Coming Soon") })
                // The second back pops the tab's Coming Soon screen and returns to the home items.
                home.onBackPressed()
                showing(home, "Our services")
            }
        }
    }

    @Test
    fun emergencyAlertTapOpensItsLinkAndItsIconDismissesIt() {
        Program.standIn("homescreen", "homescreen-alert").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use {
                val home = it.get()
                showing(home, "Clinics close at 3 pm today")
                tap(home, "Clinics close at 3 pm today")
                // substringAfterLast('.') gives the bare class name, whether shortClassName is
                // written with a leading dot or in full.
                assertEquals("PageBuilderActivity", nextAppScreen().component!!.shortClassName.substringAfterLast('.'))
                tapInside(home, "Clinics close at 3 pm today")
                // Sixty 16 ms steps advance about 960 ms of main-looper time, which lets the
                // dismissal finish before the text is checked.
                repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
                assertTrue("Clinics close at 3 pm today" !in Program.texts(home))
            }
        }
    }

    @Test
    fun appStartPopupShowsAtTheFirstLaunch() {
        Program.standIn("homescreen", "homescreen-popup").use {
            Program.open<Activity>(Program.startFromSplash()).use {
                showing(it.get(), "Our services")
                // The popup's page, in its own dialog window over the home.
                Program.waitFor { ShadowDialog.getShownDialogs().firstOrNull { d -> "Welcome to the new app" in Program.texts(d.window!!.decorView) } }
            }
        }
    }

    @Test
    fun systemMessageShowsAMinuteAfterTheStartAndRunsItsAction() {
        Program.standIn("homescreen", "homescreen-popup").use {
            Program.open<Activity>(Program.startFromSplash()).use {
                showing(it.get(), "Our services")
                // Advances the main looper 61 seconds, just past the minute after which the
                // message is shown.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
                val message = Program.waitFor { ShadowDialog.getShownDialogs().firstOrNull { d -> "Planned maintenance" in Program.texts(d.window!!.decorView) } }
                assertEquals(listOf("Planned maintenance", "The app is down Sunday night.", "Dismiss", "Details"), Program.texts(message.window!!.decorView))
                (message as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                // The positive button's action opens the page-builder screen.
                assertEquals("PageBuilderActivity", nextAppScreen().component!!.shortClassName.substringAfterLast('.'))
            }
        }
    }
}

/** Opens an internal app link through the app's router, as a tap on an item carrying it does. */
internal fun openLink(home: BaseHomescreenTabsActivity, link: String, navigation: String) {
    // Wraps the link string as an internal app link action and passes through the navigation value
    // (for example "modal").
    val action = CommonActionInternalAppLink(link = link, _navigation = navigation)
    // blockingGet holds the test thread until the handler produces the flow. The activity then
    // receives that flow the same way a tapped item's action would be delivered.
    home.onFlowUpdated(getKoin().get<CommonActionHandler>().getFlowForAction(action).blockingGet())
}

/** Lets the drawer's slide run to its end (Robolectric draws no frames, which drive it on a device). */
internal fun settle(activity: Activity) {
    // Throws if the activity has no DrawerLayout.
    val drawer = find<DrawerLayout>(activity.window.decorView)!!
    repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        // computeScroll is called after each 16 ms step so the drawer's in-progress settle moves
        // one more step. Forty steps cover about 640 ms.
        drawer.computeScroll()
    }
}

/** Taps the clickable element inside the one around [text] (the alert's dismiss icon). */
internal fun tapInside(activity: Activity, text: String) {
    var outer: SemanticsNode? = textNode(activity, text)
    // Climbs from the text node to the nearest clickable ancestor, which may be the text node
    // itself, such as the whole alert.
    while (outer != null && outer.config.getOrNull(SemanticsActions.OnClick) == null) outer = outer.parent
    // Depth-first search that returns the first clickable descendant in child order. It never
    // returns the starting node itself.
    fun inner(node: SemanticsNode): SemanticsNode? = node.children.firstNotNullOfOrNull {
        if (it.config.getOrNull(SemanticsActions.OnClick) != null) it else inner(it)
    }
    // Throws NullPointerException when there is no clickable around the text or none inside it.
    inner(outer!!)!!.config[SemanticsActions.OnClick].action!!.invoke()
}

/** The next screen of this app the program opens (the system's permission request passed over). */
internal fun nextAppScreen(): Intent = Program.waitFor {
    // generateSequence ends at the first null, once no started intent is left. Intents for other
    // packages, such as the system's permission request, are consumed and dropped, and waitFor
    // retries until one of this app's intents appears.
    generateSequence { shadowOf(Program.app).nextStartedActivity }.firstOrNull { it.component?.packageName == Program.app.packageName }
}

/** Waits until the screen shows [text], and returns what it shows. */
internal fun showing(activity: Activity, text: String): List<String> =
    Program.waitFor { Program.texts(activity).takeIf { text in it } }

/**
 * Returns the first match in the order views lists them, and the given view itself is checked
 * first.
 */
internal inline fun <reified V : View> find(view: View): V? = views(view).filterIsInstance<V>().firstOrNull()

/**
 * Lists the view and all its descendants, each parent before its children.
 */
internal fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** Taps the Compose element showing [text] (the nearest clickable node around it). */
internal fun tap(activity: Activity, text: String) {
    var clickable: SemanticsNode? = textNode(activity, text)
    while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent
    // Throws when no ancestor of the text node is clickable.
    clickable!!.config[SemanticsActions.OnClick].action!!.invoke()
}

private fun textNode(activity: Activity, text: String): SemanticsNode {
    // Collects the Compose roots under the view tree, skipping every subtree that is not VISIBLE,
    // so text on a hidden tab is never matched.
    fun roots(view: View): List<ViewRootForTest> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
    // Uses the unmerged tree, so the node whose own Text entries equal the text exactly is found,
    // not the merged parent.
    fun find(node: SemanticsNode): SemanticsNode? =
        if (node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }) node
        else node.children.firstNotNullOfOrNull { find(it) }
    // Returns the match from the first root that has one. firstNotNullOf throws
    // NoSuchElementException when no visible root shows the text.
    return roots(activity.window.decorView).firstNotNullOf { find(it.semanticsOwner.unmergedRootSemanticsNode) }
}

/** Clears what an earlier test's program left in this JVM (testing/ProgramReset). */
internal fun clearProgram() = ProgramReset.clear()
