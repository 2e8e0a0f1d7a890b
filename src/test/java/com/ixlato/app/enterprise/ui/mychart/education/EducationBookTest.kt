/*
 * Education from MyChart Now: the patient in hospital taps the stay's Education activity, sees the
 * stay's education titles and opens one; the book shows the first of its pages with the page count
 * and, on first opening, its table of contents (the title, its chapters and their pages; a page
 * tapped there is shown), all as the stand-in answers (standin/portal-education).
 */
package com.ixlato.app.enterprise.ui.mychart.education

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.education.book.TableOfContentsFragment
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class EducationBookTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun nowEducationOpensTheStaysBookWithItsContents() {
        Program.standIn("home", "portal", "portal-now", "portal-education").use { server ->
            val education = openBook(server).get()
            val contents = Program.waitFor { fragments(education.supportFragmentManager.fragments).filterIsInstance<TableOfContentsFragment>().firstOrNull()?.view }
            assertEquals(listOf("Living with pneumonia", "Understanding pneumonia", "What is pneumonia?", "Taking your antibiotics", "Going home", "Breathing exercises"),
                texts(contents).filter { !it.endsWith("%") })
            assertTrue(server.requests().last { it.path == "/rest_2018/0/Education/GetBook" }.body.readUtf8().contains("\"TitleID\":\"t1\""))
            tap(contents, "Breathing exercises")
            Taps.waitForText(education, "3 of 3")
        }
    }

    /** Signs in as the patient in hospital, taps the stay's Education and opens its one title; returns the book once it shows its first page. */
    private fun openBook(server: StandInServer): ActivityController<FragmentActivity> {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        Taps.waitForText(home, "Education")
        Program.nextScreen()
        Taps.tap(home, "Education")
        val education = Program.open<FragmentActivity>(Program.nextScreen())
        Taps.tap(education.get(), Taps.waitForText(education.get(), "Living with pneumonia"))
        Taps.waitForText(education.get(), "1 of 3")
        return education
    }

    private fun fragments(list: List<Fragment>): List<Fragment> =
        list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /** Taps the clickable row at or above the text view showing [text] (the contents are a dialog, outside the activity's window). */
    private fun tap(root: View, text: String) {
        val label = views(root).filterIsInstance<TextView>().first { it.text?.toString() == text }
        generateSequence<View>(label) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() && view.visibility == View.VISIBLE })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
