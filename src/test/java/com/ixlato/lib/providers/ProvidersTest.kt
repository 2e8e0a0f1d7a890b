/*
 * Find a doctor: the doctors link opens the specialties list; a tap on one opens its screen, which
 * searches its providers and lists them; a tap on a provider opens the provider's detail.
 */
package com.ixlato.lib.providers

import android.Manifest
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.app.enterprise.testing.ProgramReset
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ProvidersTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun findADoctorListsSpecialtiesAndSearchesTheirProviders() {
        Program.standIn("home", "content").use { server ->
            // A user who has allowed location: no disclosure comes first.
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink("doctors").use {
                tap(it.get(), "Cardiology")
                // The specialty's screen searches its providers.
                shows(it.get(), "Dr. Jane Doe")
                assertEquals("ProvidersSpecialtyFragment", it.get().supportFragmentManager.fragments.last().javaClass.simpleName)
            }
            assertEquals("POST", server.requests().first { it.path == "/api/providers?page=1" }.method)
        }
    }

    @Test
    fun tapOnAProviderOpensItsDetail() {
        Program.standIn("home", "content").use {
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink("doctors").use {
                tap(it.get(), "Cardiology")
                tap(it.get(), "Dr. Jane Doe")
                // The detail's own line (GET /api/providers/7).
                shows(it.get(), "Board-certified cardiologist")
            }
        }
    }
}
