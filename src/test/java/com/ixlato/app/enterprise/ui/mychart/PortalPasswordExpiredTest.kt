package com.ixlato.app.enterprise.ui.mychart

import android.app.Activity
import android.widget.EditText
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.accountsettings.PasswordChangeActivity
import epic.mychart.android.library.springboard.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalPasswordExpiredTest {

    @Test
    fun expired() {
        Program.standIn("home", "portal", "portal/expired-password").use { server ->
            Program.startFromSplash()
            Portal.submit(server)
            val change = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == PasswordChangeActivity::class.java.name }
            })
            println("TEXTS " + Program.waitFor { Program.texts(change.get()).takeIf { it.isNotEmpty() } })
            val a = change.get()
            a.findViewById<android.view.View>(epic.mychart.android.library.R.id.wp_new_password_edittext)
            println("REQ " + server.requests().map { it.method + " " + it.path })
        }
    }
}
