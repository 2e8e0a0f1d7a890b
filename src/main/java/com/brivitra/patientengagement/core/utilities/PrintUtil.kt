/*
 * Prints a WebView's content through the system print service, shows a toast when printing fails,
 * and manages a print onboarding screen that is shown until a stored flag marks it done.
 * printWebView posts the work to the view's message queue, and printDocument then builds the
 * WebView's print adapter and hands it to PrintManager. getOnboardingFragment and
 * markPrintOnboardingComplete read and write the same PRINTONBOARDINGCOMPLETE preference, so
 * marking completion stops later onboarding. Permission to print is a separate check on the user's
 * MOBILEPRINTING security point.
 */
package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.PrintOnboardingHostFragment
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.UserContext

class PrintUtil {
    companion object {
        @JvmStatic
        fun showPrintError(context: Context) {
            ToastUtil.makeText(context,
                context.getString(R.string.wp_webview_print_error), Toast.LENGTH_SHORT).show()
        }

        fun printWebView(context: Context, webView: WebView, printJobName: String) {
            // Posting runs the print on the WebView's UI thread after the current message
            // finishes, so callers on other threads can use this.
            webView.post {
                printDocument(context, webView, printJobName)
            }
        }

        private fun printDocument(context: Context, wv: WebView, printJobName: String) {
            val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val printAdapter = wv.createPrintDocumentAdapter(printJobName)
            // No attributes are set, so the print job starts from the system defaults.
            val builder = PrintAttributes.Builder()
            printManager.print(printJobName, printAdapter, builder.build())
            // The feature is logged once per print request, right after the job is handed to
            // PrintManager, not when the document finishes printing.
            AuditUtil.logFeature(AuditUtil.FeatureTrackingMetric.MOBILE_PRINT)
        }

        private fun shouldShowPrintOnboarding(context: Context): Boolean {
            // When a deep link launch is allowed, onboarding is skipped whatever the stored flag
            // says.
            if (getApplicationComponentAPI()?.isLaunchDeepLinkAllowed(context) == true) {
                return false
            }

            // Onboarding is due while the stored flag is blank; markPrintOnboardingComplete stores
            // "true" under this key with the same false argument, so later checks return false.
            return StringUtils.isBlank(getMyChartRefComponentAPI()?.getPreferenceValue("PRINTONBOARDINGCOMPLETE", false))
        }

        fun getOnboardingFragment(context: Context, userContext: UserContext): Fragment? {
            if (shouldShowPrintOnboarding(context)) {
                return PrintOnboardingHostFragment.newInstance(userContext)
            }
            return null
        }

        /**
         * Sets the preference to omit onboarding once it has been completed.
         */
        fun markPrintOnboardingComplete() {
            // Does nothing when the component API is unavailable, so onboarding keeps showing in
            // that case.
            getMyChartRefComponentAPI()?.saveValue(true.toString(),
                "PRINTONBOARDINGCOMPLETE", false)
        }

        fun hasPrintingPermission(user: IPEUser) : Boolean {
            return user.hasSecurityPoint("MOBILEPRINTING")
        }
    }
}
