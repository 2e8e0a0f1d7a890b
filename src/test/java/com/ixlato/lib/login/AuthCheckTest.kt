/*
 * The portal sign-in's username step: the login/authcheck link opens it with the stand-in's layout
 * (username entry, sign-up and guest links); a username entered (keyboard Done) is sent to the
 * server, whose login type opens next (an answer with none shows the error and ends the loading).
 * Its guest link opens the home screen and its sign-up link the portal's sign-up.
 */
package com.ixlato.lib.login

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.R
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.content.ContentJobs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AuthCheckTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun aUsernameLeadsToTheServersLoginType() {
        Program.standIn("home", "authcheck").use { server ->
            Program.open<Activity>(AppLinks.open("login/authcheck")).use {
                Taps.waitForText(it.get(), "Continue")
                assertTrue(listOf("Welcome back", "Username", "Sign up", "Continue as guest").all { t -> t in Program.texts(it.get()) })
                enter(it.get(), "jdoe")
                assertEquals("LoginActivity", Program.nextScreen().component?.className?.substringAfterLast('.'))
                val sent = server.requests().first { r -> r.path == "/mychart_login_type" }
                assertEquals("{\"user_name\":\"jdoe\"}", sent.body.readUtf8())
            }
        }
    }

    @Test
    fun aUsernameAnsweredWithNoActionShowsTheErrorAndEndsTheLoading() {
        Program.standIn("home", "authcheck").use { server ->
            server.answer("POST", "/mychart_login_type", 200, "{}")
            Program.open<Activity>(AppLinks.open("login/authcheck")).use {
                Taps.waitForText(it.get(), "Continue")
                enter(it.get(), "jdoe")
                // The clock moves frame by frame, so a loading bar left spinning can't keep the looper busy.
                val snackbar = ContentJobs.until { it.get().window.decorView.findViewById<TextView>(R.id.snackbar_text) }
                assertEquals("Something went wrong. Please try again.", snackbar.text.toString())
                // The toolbar's loading indicator is down again, so the user can submit once more.
                assertNotEquals(View.VISIBLE, it.get().findViewById<View>(R.id.dh_toolbar_progress)!!.visibility)
            }
        }
    }

    @Test
    fun theGuestLinkOpensHomeAndTheSignUpLinkThePortalsSignUp() {
        Program.standIn("home", "authcheck").use {
            Program.open<Activity>(AppLinks.open("login/authcheck")).use {
                Taps.tap(it.get(), Taps.waitForText(it.get(), "Continue as guest"))
                assertEquals("HomescreenTabsActivity", Program.nextScreen().component?.className?.substringAfterLast('.'))
                Taps.tap(it.get(), "Sign up")
                assertEquals("AccountManagementWebViewActivity", Program.nextScreen().component?.className?.substringAfterLast('.'))
            }
        }
    }

    /** Types into the screen's text field and presses the keyboard's action key. */
    private fun enter(activity: Activity, text: String) {
        fun field() = roots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field().config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        // Lays the field out with its text, so that focus coming back to it later finds the text laid out.
        ComposeLayout.waitFor { true }
        field().config[SemanticsActions.OnImeAction].action!!.invoke()
    }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
