/*
 * The native To Do's own screens, signed in: its tabs (progress, change log), the time-zone
 * prompt, the medication bucket, the tasks the patient creates, reminders and notification
 * settings (opened from the "More" sheet), and the refresh after a questionnaire.
 */
package com.ixlato.app.enterprise.ui.mychart.todo

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalToDoTasksTest {

    /**
     * Runs before each test, so every test starts from a cleared program even if an earlier one
     * failed midway.
     */
    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun progressTabShowsTheTasksDone() {
        Program.standIn("home", "portal", "portal-todo-tasks").use { server ->
            val todo = openToDo(server)
            // waitForText returns the view it found, so the tab is tapped only once it shows.
            Taps.tap(todo, Taps.waitForText(todo, "Progress"))
            Taps.waitForText(todo, "3/4")
        }
    }

    @Test
    fun changesTabShowsTheChangeLog() {
        Program.standIn("home", "portal", "portal-todo-tasks").use { server ->
            val todo = openToDo(server)
            Taps.tap(todo, Taps.waitForText(todo, "Changes"))
            Taps.waitForText(todo, "Your care team added a task")
        }
    }

    @Test
    fun medicationBucketShowsItsMedications() {
        Program.standIn("home", "portal", "portal-todo-tasks").use { server ->
            val todo = openToDo(server)
            // The Medications bucket is reached from the Future tasks list, so that tab is opened
            // first.
            Taps.tap(todo, Taps.waitForText(todo, "Future tasks"))
            Taps.tap(todo, Taps.waitForText(todo, "Medications"))
            Taps.waitForText(todo, "Aspirin 81 mg")
        }
    }

    @Test
    fun createdTaskIsSaved() {
        Program.standIn("home", "portal", "portal-todo-tasks").use { server ->
            val todo = openToDo(server)
            more(todo, "Create a task")
            // Finds the name field by its hint among every view in the window, retrying until the
            // form has been built.
            val title = Program.waitFor { views(todo.window.decorView).filterIsInstance<EditText>().firstOrNull { it.hint == "Task name" } }
            title.setText("Stretch")
            Taps.tap(todo, "Save")
            val saved = Program.waitFor { server.requests().firstOrNull { it.path == "/rest/todo/addpatientcreatedtask" } }
            assertTrue("Stretch" in saved.body.readUtf8())
        }
    }

    @Test
    fun manageCreatedTasksListsThem() {
        Program.standIn("home", "portal", "portal-todo-tasks").use { server ->
            val todo = openToDo(server)
            more(todo, "Manage created tasks")
            Taps.waitForText(todo, "Walk for 20 minutes")
        }
    }

    @Test
    fun remindersOpenFromTheNotificationSettings() {
        Program.standIn("home", "portal", "portal-todo-tasks").use { server ->
            val todo = openToDo(server)
            more(todo, "Manage reminders")
            // "Manage reminders" in the More sheet opens the notification settings first, shown by
            // the time-zone line; the same label there then opens the reminders list.
            Taps.waitForText(todo, "Reminders are sent in America/Chicago time.")
            Taps.tap(todo, "Manage reminders")
            Taps.waitForText(todo, "Aspirin 81 mg")
            assertTrue(Program.texts(todo).containsAll(listOf("Morning", "Check your blood pressure")))
        }
    }

    @Test
    fun showingFinishedTasksLeavesTheOtherOptionsOn() {
        Program.standIn("home", "portal", "portal-todo-tasks").use { server ->
            val todo = openToDo(server)
            more(todo, "Show finished tasks")
            // The sheet is opened a second time after the option is chosen, and the latest dialog
            // is that new sheet.
            Taps.tap(todo, "More")
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            assertTrue(views(sheet).first { it is TextView && it.text.toString() == "Create a task" }.isEnabled)
        }
    }

    @Test
    fun aTimeZoneDifferenceOffersToUpdateTheReminders() {
        // The device is in Tokyo, one of the zones the server offers.
        val deviceZone = TimeZone.getDefault()
        // The default zone is global to the test JVM, so the finally block puts the earlier one
        // back even when an assertion fails; otherwise later tests would run in Tokyo time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            Program.standIn("home", "portal", "portal-todo-tasks", "portal-todo-tasks-tz").use { server ->
                openToDo(server)
                // takeIf isShowing skips dialogs that were already dismissed, so only the live
                // prompt is taken.
                val prompt = Program.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as? AlertDialog }
                assertTrue(Program.texts(prompt.window!!.decorView).contains("Time zone changed"))
                // Accepting the prompt sends puttimezone, whose body must carry the device's zone
                // id.
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                val saved = Program.waitFor { server.requests().firstOrNull { it.path == "/rest/todo/puttimezone" } }
                assertTrue("Asia/Tokyo" in saved.body.readUtf8())
            }
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }

    @Test
    fun aFinishedQuestionnaireRefreshesTheToDo() {
        Program.standIn("home", "portal", "portal-todo-native", "portal-acct-todo", "portal-todo-tasks-qnr").use { server ->
            val todo = openToDo(server)
            // Set before the questionnaire opens, since it is a web page.
            WebPages.online()
            more(todo, "Answer a questionnaire")
            // Waits until the next started activity is the questionnaire page and keeps its intent
            // for the result handed back later.
            val opened = Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == PatientAssignedQuestionnaireWebViewActivity::class.java.name }
            }
            val page = Program.open<PatientAssignedQuestionnaireWebViewActivity>(opened).get()
            // Takes the first WebView that has loaded an address, so the page's client is set up
            // before a navigation is sent to it.
            val web = Program.waitFor { views(page.window.decorView).filterIsInstance<WebView>().firstOrNull { shadowOf(it).lastLoadedUrl != null } }
            // The questionnaire page reports it is done by loading its status address.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, navigation("https://portal.example/MyChart/Questionnaire?qtnStatus=finished"))
            // The finished status makes the program send puttask; waiting for it first keeps the
            // reload count below from catching an earlier request.
            Program.waitFor { server.requests().firstOrNull { it.path == "/rest/todo/puttask" } }
            // Baseline count of To Do loads, taken before the result returns.
            val loads = server.requests().count { it.path == "/rest/todo/gettodo" }
            // Hands the page's own result code and intent back to the To Do through receiveResult,
            // as if the page had returned.
            shadowOf(todo).receiveResult(opened, shadowOf(page).resultCode, shadowOf(page).resultIntent)
            // The To Do reloads two seconds after the questionnaire returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Passes only once a gettodo request beyond the baseline arrives, that is, the reload
            // that follows the returned result.
            Program.waitFor { server.requests().takeIf { r -> r.count { it.path == "/rest/todo/gettodo" } > loads } }
        }
    }

    /**
     * Waits for "Future tasks" before returning, so callers get a To Do whose tasks have already
     * loaded.
     */
    private fun openToDo(server: StandInServer): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server)
        DeepLinkManager.executeUrl(home.get(), "epichttp://todo")
        val todo = Program.open<ComponentActivity>(Program.nextScreen()).get()
        Taps.waitForText(todo, "Future tasks")
        return todo
    }

    /** Opens the "More" sheet and taps one of its options. */
    private fun more(todo: Activity, option: String) {
        Taps.tap(todo, Taps.waitForText(todo, "More"))
        // The latest dialog can be another one until the sheet shows, so this waits for the dialog
        // whose texts include the option.
        val sheet = Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { option in Program.texts(it) } }
        // Clicks the TextView whose text is exactly the option.
        views(sheet).first { it is TextView && it.text.toString() == option }.performClick()
    }

    /** A page's own navigation to [url] (no tap). */
    private fun navigation(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        // Main frame, no redirect, no gesture, GET with no headers: a plain load started by the
        // page itself, which the client's override check receives as such.
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /**
     * The view followed by all its descendants, depth first with parents before children; a view
     * that is not a ViewGroup yields only itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
