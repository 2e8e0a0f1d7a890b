/*
 * The simplifiers' scan-and-upload steps, written once for their tests: the upload host points at
 * the stand-in, the simplifier's link opens, its button starts the scanner, and the scanner's
 * stand-in hands back one page, which the simplifier uploads.
 */
package com.ixlato.lib.patientSimplifier

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentJobs.until
import com.ixlato.stubs.server.StandInServer
import org.robolectric.Shadows.shadowOf
import java.io.File

internal object SimplifierScan {

    /** Opens [link], taps [button], hands back [page] (a file named so, holding its name) as the scan, then runs [then] on the screen. */
    fun scanned(server: StandInServer, link: String, button: String, page: String, then: (FragmentActivity) -> Unit) {
        Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("patient_simplifier_host", server.url("/simplifier/")).commit()
        openLink(link).use {
            val screen = it.get()
            tap(screen, button)
            val scan = until { shadowOf(screen).lastIntentSenderRequest }
            val file = File(screen.cacheDir, page).apply { writeText(page) }
            screen.activityResultRegistry.dispatchResult(scan.requestCode, Activity.RESULT_OK,
                GmsDocumentScanningResult.toResultIntent(listOf(Uri.fromFile(file))))
            then(screen)
        }
    }
}
