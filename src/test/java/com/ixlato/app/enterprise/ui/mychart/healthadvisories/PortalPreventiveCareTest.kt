/*
 * The portal's preventive care job: signed in, the "healthadvisories" feature link opens the
 * health reminders list with the topics the organization's server (the stand-in) lists, each under
 * its section; "Mark as complete" on a topic opens the date screen, whose accept sends the topic
 * and date to the server, and the reloaded list shows the topic waiting for review.
 */
package com.ixlato.app.enterprise.ui.mychart.healthadvisories

import android.view.View
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity
import epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalPreventiveCareTest {

    @Test
    fun preventiveCareLinkListsTopicsAndMarksOneComplete() {
        Program.standIn("home", "portal", "portal-prevcare").use { server ->
            Program.startFromSplash()
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://healthadvisories")
            val list = Program.open<HealthAdvisoriesActivity>(Program.nextScreen())
            Taps.waitForText(list.get(), "Colon cancer screening")
            val texts = Program.texts(list.get())
            assertEquals(listOf("Overdue", "Flu shot", "Overdue", "Mark as complete", "Not due", "Colon cancer screening", "Not due"),
                texts.subList(texts.indexOf("Flu shot") - 1, texts.size))

            Taps.tap(list.get(), "Mark as complete")
            val markIntent = Program.nextScreen()
            val mark = Program.open<HealthAdvisoryMarkCompleteActivity>(markIntent)
            Taps.waitForText(mark.get(), "Flu shot")
            server.answer("GET", "/rest_2017/healthAdvisory", 200, Paths.get(javaClass.getResource("/standin/portal-prevcare/pending.xml")!!.toURI()))
            mark.get().findViewById<View>(R.id.wp_advisory_accept_button)!!.performClick()
            val asked = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2017/healthAdvisory/MarkComplete" } }.body.readUtf8()
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            assertTrue(asked, "<TopicID>t1</TopicID>" in asked && "<DateCompleted>$today</DateCompleted>" in asked)
            Program.waitFor { mark.get().isFinishing.takeIf { it } }
            assertEquals("Marked as complete", ShadowToast.getTextOfLatestToast())

            shadowOf(list.get()).receiveResult(markIntent, shadowOf(mark.get()).resultCode, shadowOf(mark.get()).resultIntent)
            Taps.waitForText(list.get(), "Waiting for review")
            assertTrue("Mark as complete" !in Program.texts(list.get()))
        }
    }
}
