/*
 * The sign-up web flow: on the portal login screen the router opens, "Create an Account" opens
 * the organization's account sign-up web page.
 */
package com.ixlato.app.enterprise.ui.mychart.springboard

import android.app.Activity
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.mvvm.FlowActivity
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * The login screen is reached through the app's action handler rather than from a signed-in home
 * screen, so no sign-in takes place.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SignUpTest {

    @Test
    fun createAnAccountOpensTheSignUpPage() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            koin.get<EpicIntentProvider>().setInterconnectUrl(server.url("/rest"))
            // blockingGet waits for the flow behind the modal link, and the cast fails the test if
            // that flow is not a FlowActivity.
            val flow = koin.get<CommonActionHandler>()
                .getFlowForAction(CommonActionInternalAppLink.modal("mychart_native_login"), null)
                .blockingGet() as FlowActivity
            val login = Program.open<Activity>(flow.getLaunchIntent(Program.app)).get()
            Taps.waitForText(login, "Create an Account")
            Taps.tap(login, "Create an Account")
            val signUp = Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == AccountManagementWebViewActivity::class.java.name }
            }
            // The extra's key is the activity's qualified name plus "#type". Reading it directly
            // checks that the web page opens in its sign-up mode.
            assertEquals(AccountManagementWebViewActivity.AcctManagementType.SignUp,
                signUp.getSerializableExtra("epic.mychart.android.library.prelogin.AccountManagementWebViewActivity#type"))
        }
    }
}
