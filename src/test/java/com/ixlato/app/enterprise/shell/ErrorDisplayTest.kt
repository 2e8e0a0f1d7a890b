/*
 * Error display: a screen opened from the home screen whose request fails (standin/error: the
 * news links answer 500) shows the app's error message in a snackbar.
 */
package com.ixlato.app.enterprise.shell

import android.app.Activity
import android.widget.TextView
import com.google.android.material.R
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.HomeScreen
import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Robolectric runs this class with the application loaded lazily: it is created only when a test
 * first reaches it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ErrorDisplayTest {

    @Test
    fun aFailedRequestShowsTheErrorSnackbar() {
        Program.standIn("shell", "error").use {
            HomeScreen.open(Program.startFromSplash()).use { home ->
                AppLinks.open(home.get(), "external_links/news", name = "News")
                // The news link's flow starts an activity rather than pushing a fragment, so the
                // links screen is read back as the next started intent and built here.
                Program.open<Activity>(Program.nextScreen()).use { links ->
                    val snackbar = Program.waitFor { links.get().window.decorView.findViewById<TextView>(R.id.snackbar_text) }
                    // The exact wording is compared, so a changed error message fails this test.
                    assertEquals("Something went wrong. Please try again.", snackbar.text.toString())
                }
            }
        }
    }
}
