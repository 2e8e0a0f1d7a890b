/*
 * The portal sign-in's username step: the login/authcheck link opens it with the stand-in's layout
 * (username entry, Continue, sign-up and guest links).
 */
package com.ixlato.lib.login

import android.app.Activity
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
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
    fun theAuthCheckLinkShowsTheUsernameStep() {
        Program.standIn("home", "authcheck").use {
            Program.open<Activity>(AppLinks.open("login/authcheck")).use {
                Taps.waitForText(it.get(), "Continue")
                assertTrue(listOf("Welcome back", "Username", "Sign up", "Continue as guest").all { t -> t in Program.texts(it.get()) })
            }
        }
    }
}
