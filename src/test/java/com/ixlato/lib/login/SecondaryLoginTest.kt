/*
 * Quick sign-in from the username screen: after a sign-in, the springboard offers quick sign-in
 * and its settings register this device with the organization for a passcode (the device key
 * store holds the secrets, played by DeviceKeyStore); signed out, the username screen then shows
 * the passcode button, and the passcode typed on its keypad signs the user in again with the
 * device's token and opens the portal's home.
 */
package com.ixlato.lib.login

import android.app.Activity
import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.DeviceKeyStore
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.milton.setu.R
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.springboard.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SecondaryLoginTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aPasscodeSetAfterSignInSignsInFromTheUsernameScreen() {
        DeviceKeyStore.install()
        Program.standIn("home", "portal", "portal-bridge", "key").use { server ->
            val settings = signInAndSetUp(server)
            Taps.tap(settings, Taps.waitForText(settings, "Use Passcode"))
            val setup = Program.open<Activity>(Program.nextScreen()).get()
            Program.waitFor { views(setup).filterIsInstance<EditText>().firstOrNull() }.setText("1234")
            tapView(setup, "Finish")
            signOutThenOpenUsernameScreen(server).use {
                Taps.tap(it.get(), Taps.waitForText(it.get(), "Passcode"))
                val keypad = Program.waitFor { ShadowDialog.getLatestDialog()?.takeIf { d -> d.findViewById<View>(R.id.passcodeKeypad1) != null } }
                listOf(R.id.passcodeKeypad1, R.id.passcodeKeypad2, R.id.passcodeKeypad3, R.id.passcodeKeypad4, R.id.passcodeKeypadSubmit)
                    .forEach { id -> keypad.findViewById<View>(id)!!.performClick() }
                assertSignedInWithTheDeviceToken(server)
            }
        }
    }

    /**
     * Signs in on a device without fingerprint hardware, accepts the springboard's quick sign-in
     * offer and returns the settings it opens.
     */
    private fun signInAndSetUp(server: StandInServer): Activity {
        Shadow.extract<ShadowBiometricManager>(Program.app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        Program.startFromSplash()
        home = Portal.signIn(server).get()
        val offer = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return Program.open<Activity>(Program.nextScreen()).get()
    }

    private lateinit var home: Activity

    /** Signs out through the person picker, then opens the username screen that leads to the springboard. */
    private fun signOutThenOpenUsernameScreen(server: StandInServer) = run {
        Program.waitFor { server.requests().firstOrNull { it.path == "/rest/AddDevice" } }
        Portal.signOut(home as AppCompatActivity)
        Program.open<Activity>(Program.nextScreen())
        Program.nextScreen()
        Program.open<Activity>(AppLinks.open("login/authcheck?myChartPostLogin=epicSpringboard"))
    }

    private fun assertSignedInWithTheDeviceToken(server: StandInServer) {
        Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
        val login = server.requests().last { it.path == "/rest_2019/Authentication/Login" }.body.readUtf8()
        assertTrue(login, "device-token-1" in login)
    }

    private fun tapView(activity: Activity, text: String) = tapView(activity.window.decorView, text)

    private fun tapView(root: View, text: String) {
        val label = Program.waitFor { views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text } }
        generateSequence<View>(label) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    private fun views(activity: Activity) = views(activity.window.decorView)

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
