/*
 * Printing a portal web page: signed in, the patient opens Billing's account summary, passes the
 * printing explainer and taps Print in the menu. The page goes to the device's print service as a
 * job named with the brand name (the app's own) and the page's title. The device's print service
 * and its web view's print adapter (which Robolectric lacks) are played by DevicePrintService and
 * DevicePrintWebView.
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.app.Activity
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowWebView

/** The device's print service: it takes each job and keeps its name. */
@Implements(PrintManager::class)
class DevicePrintService {
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        jobs.add(printJobName)
        return null
    }

    companion object {
        val jobs = mutableListOf<String>()
    }
}

/** The device's web view: it gives a print adapter for its page. */
@Implements(WebView::class)
class DevicePrintWebView : ShadowWebView() {
    @Implementation
    fun createPrintDocumentAdapter(documentName: String): PrintDocumentAdapter = object : PrintDocumentAdapter() {
        override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?,
            callback: LayoutResultCallback, extras: Bundle?) = Unit
        override fun onWrite(pages: Array<out PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
            callback: WriteResultCallback) = Unit
    }
}

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = [DevicePrintService::class, DevicePrintWebView::class])
class PortalPrintTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun printingAPortalPageHandsItToThePrintService() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal/web-print").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            WebPages.online()
            Taps.tap(home.get(), "Billing")
            val billing = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            })
            val explainer = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            })
            Taps.tap(explainer.get(), "Got it")
            val menu = Program.waitFor { toolbars(billing.get().window.decorView).firstOrNull { it.menu.findItem(R.id.wp_mychartweb_print) != null }?.menu }
            menu.performIdentifierAction(R.id.wp_mychartweb_print, 0)
            assertEquals("Enterprise - Billing", Program.waitFor { DevicePrintService.jobs.lastOrNull() })
        }
    }

    private fun toolbars(view: View): List<Toolbar> = when (view) {
        is Toolbar -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { toolbars(view.getChildAt(it)) }
        else -> emptyList()
    }
}
