/*
 * Biometric sign-in from the username screen: on a device with a fingerprint sensor (Robolectric's
 * biometric manager), the springboard's quick sign-in offer opens the account settings, whose
 * Use Biometrics row registers this device with the organization (the device key store holds the
 * secrets, played by DeviceKeyStore); signed out, the username screen then offers the biometric
 * button, and a finger on the sensor (Robolectric's biometric prompt) signs the user in again with
 * the device's token and opens the portal's home.
 */
package com.ixlato.lib.login

import android.app.Activity
import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.DeviceKeyStore
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.springboard.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BiometricLoginTest {

    @Test
    fun biometricsTurnedOnInSettingsOfferTheBiometricButtonOnTheUsernameScreen() {
        DeviceKeyStore.install()
        Program.standIn("home", "portal", "portal-bridge", "key").use { server ->
            Shadow.extract<ShadowBiometricManager>(Program.app.getSystemService(BiometricManager::class.java)).apply {
                setCanAuthenticate(true)
                setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            }
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            val offer = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val settings = Program.open<Activity>(Program.nextScreen()).get()
            ComposeLayout.waitForText(settings, "Use Biometrics")
            Taps.tap(settings, "Use Biometrics")
            val turnOn = Program.waitFor {
                (settings as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.dialog as? AlertDialog
            }
            turnOn.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Program.waitFor { server.requests().firstOrNull { it.path == "/rest/AddDevice" } }
            Portal.signOut(home as AppCompatActivity)
            Program.open<Activity>(Program.nextScreen())
            Program.nextScreen()
            val username = Program.open<Activity>(AppLinks.open("login/authcheck?myChartPostLogin=epicSpringboard")).get()
            Taps.tap(username, Taps.waitForText(username, "Biometric"))
            Program.waitFor { ShadowBiometricPrompt.getCurrentPrompt() }
            touchSensor(username as FragmentActivity)
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
            val login = server.requests().last { it.path == "/rest_2019/Authentication/Login" }.body.readUtf8()
            assertTrue(login, "device-token-1" in login)
        }
    }

    /**
     * A finger on the sensor: the prompt's client hears of a success carrying the prompt's own
     * crypto object (Robolectric's prompt answers without it, and the token is sealed with it).
     */
    private fun touchSensor(activity: FragmentActivity) {
        val model = ViewModelProvider(activity)[BiometricViewModel::class.java]
        fun call(name: String) = BiometricViewModel::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(model)
        val result = BiometricPrompt.AuthenticationResult::class.java
            .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }
            .newInstance(call("getCryptoObject"), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        (call("getClientCallback") as BiometricPrompt.AuthenticationCallback).onAuthenticationSucceeded(result)
    }
}
