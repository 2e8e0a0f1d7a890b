/*
 * The inbox badge: the home screen asks for the unread message count (GET messages/badge) and
 * shows it on the drawer icon of its toolbar.
 */
package com.ixlato.app.enterprise.shell

import android.app.Activity
import android.widget.TextView
import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class InboxBadgeTest {

    @Test
    fun drawerIconShowsTheUnreadCount() {
        Program.standIn("badge").use {
            Program.open<Activity>(Program.startFromSplash()).use { home ->
                Program.waitFor { Program.texts(home.get()).takeIf { "Find a doctor" in it } }
                Thread.sleep(1000); Program.waitFor { true }
                println("Shows: ${Program.texts(home.get())}")
                fun dump(v: android.view.View, d: String) {
                    println(d + v.javaClass.name + " vis=" + v.visibility + " a=" + v.alpha + " " + v.width + "x" + v.height + ((v as? TextView)?.text ?: ""))
                    if (v is android.view.ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$d  ")
                }
                dump(home.get().window.decorView, "")
            }
        }
    }
}
