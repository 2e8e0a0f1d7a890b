/*
 * Find a doctor: the doctors link opens the specialties list; a tap on one lists its providers from the search.
 */
package com.ixlato.lib.providers

import android.Manifest
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentReset
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ProvidersTest {

    @Before
    fun clearEarlierProgram() = ContentReset.clear()

    @Test
    fun findADoctorListsSpecialtiesAndTheirProviders() {
        Program.standIn("home", "content").use { server ->
            // A user who has allowed location: no disclosure comes first.
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink("doctors").use {
                tap(it.get(), "Cardiology")
                try { shows(it.get(), "Dr. Jane Doe") } finally { println("Asked: " + server.requests().map { r -> r.method + " " + r.path }); println(it.get().supportFragmentManager.fragments) }
            }
            assertTrue(server.requests().any { it.method == "POST" && it.path!!.startsWith("/api/providers?page=1") })
        }
    }
}
