/*
 * Patient simplifier: the patient_simplifier link opens its home menu; the profile tile opens the
 * profile screen.
 */
package com.ixlato.lib.patientSimplifier

import org.junit.Assert.assertEquals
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
class PatientSimplifierTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun homeMenuOpensTheProfile() {
        Program.standIn("home", "content").use {
            openLink("patient_simplifier").use {
                shows(it.get(), "Good Afternoon!")
                tap(it.get(), "View and customize your profile here")
                assertEquals("PatientSimplifierProfileActivity", Program.nextScreen().component!!.shortClassName.substringAfterLast('.'))
            }
        }
    }
}
