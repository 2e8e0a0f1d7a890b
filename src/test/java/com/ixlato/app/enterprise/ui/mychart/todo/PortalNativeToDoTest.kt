/*
 * The portal native To Do job, signed in: for an organization without the web To Do, the
 * portal's "todo" deep link opens the native To Do, which loads the patient's tasks from the
 * stand-in; the future tasks link shows them by day.
 */
package com.ixlato.app.enterprise.ui.mychart.todo

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalNativeToDoTest {

    @Test
    fun toDoLinkShowsTheTasksByDay() {
        Program.standIn("home", "portal", "portal-todo-native").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            DeepLinkManager.executeUrl(home.get(), "epichttp://todo")
            val todo = Program.open<ComponentActivity>(Program.nextScreen())
            Taps.waitForText(todo.get(), "Future tasks")
            Taps.tap(todo.get(), "Future tasks")
            Taps.waitForText(todo.get(), "Jan 5, 2099")
            assertTrue("Jan 6, 2099" in Program.texts(todo.get()))
        }
    }
}
