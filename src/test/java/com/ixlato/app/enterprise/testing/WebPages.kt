/*
 * For the portal's web pages: sets the device online (a page checks it before asking for its
 * login token), finds the web view a screen shows its page in, opens the pages that several tests
 * start from (Billing's account summary, the linked accounts page) and hands a page's file input
 * to the app as a tap on it does.
 */
package com.ixlato.app.enterprise.testing

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.R
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity
import epic.mychart.android.library.components.ComponentActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

object WebPages {

    fun online() {
        val connectivity = Program.app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Waits until the screen's web view has been asked to load [url]. */
    fun waitForUrl(activity: Activity, url: String): String =
        Program.waitFor { webView(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }?.takeIf { it == url } }

    /** Signs in and opens Billing's account summary, a portal web page; returns the web view showing it. */
    fun accountSummary(server: StandInServer): WebView {
        Program.startFromSplash()
        val home = Portal.signIn(server)
        online()
        Taps.tap(home.get(), "Billing")
        val billing = Program.open<ComponentActivity>(Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
        })
        val page = billing.get().findViewById<WebView>(R.id.wp_mychart_webview)!!
        Program.waitFor { shadowOf(page).lastLoadedUrl }
        return page
    }

    /** Signs in, taps the alert that organizations were linked and opens the linked accounts page it starts. */
    fun linkedAccountsPage(server: StandInServer): ActivityController<WebCommunityManageMyAccountsActivity> {
        Program.startFromSplash()
        Portal.signIn(server)
        val prompt = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        val text = "New organizations are linked to your account"
        val alerts = Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { text in Program.texts(it) } }
        val alert = views(alerts).first { it is TextView && it.text.toString() == text }
        generateSequence<View>(alert) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val opened = Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == WebCommunityManageMyAccountsActivity::class.java.name }
        }
        online()
        return Program.open(opened)
    }

    /**
     * Hands [page]'s chrome client a file input accepting [type], as the page does when the patient
     * taps it; [chosen] gets the files the patient picks. Returns whether the app took the input.
     */
    fun chooseFiles(page: WebView, type: String, chosen: (List<Uri>) -> Unit): Boolean {
        val input = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(type)
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        return shadowOf(page).webChromeClient.onShowFileChooser(page, { chosen(it.toList()) }, input)
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
