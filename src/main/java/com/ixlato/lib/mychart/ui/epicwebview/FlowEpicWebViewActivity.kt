/*
 * Shows a screen whose WebView displays a URL worked out by EpicWebViewHandler. Callers build the
 * launch Intent through newInstance or the Flow wrapper, which pack EpicWebViewParameters into the
 * extras. onCreate reads them back and passes formName, mode and the whole Intent to the handler.
 * When the handler's result arrives on the composed scheduler, the URL is either loaded or posted.
 */
package com.ixlato.lib.mychart.ui.epicwebview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.milton.setu.epicwebview.EpicWebViewHandler
import com.ixlato.lib.milton.setu.epicwebview.EpicWebViewParameters
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.mychart.R
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import timber.log.Timber

class FlowEpicWebViewActivity : DhBaseActivity() {

    private val handler: EpicWebViewHandler by getKoin().inject()
    private val schedulerRx2: IObservableSchedulerRx2 by getKoin().inject()

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dh_webview_view)

        // The parameters extra is required, and launching without it throws before the WebView is
        // set up.
        val deepLinkUri = intent?.getParcelableExtra<EpicWebViewParameters>(EXTRA_EPIC_WEBVIEW_ID) ?: throw IllegalArgumentException("")

        webView = findViewById<WebView>(R.id.dhWebviewViewWebView)!!

        // JavaScript is enabled here, before the subscription below loads the first page.
        with(webView.settings) {
            javaScriptEnabled = true
        }

        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()

        // A missing formName or mode becomes an empty string, so the map passed to the handler
        // always holds both keys.
        val formName = deepLinkUri.formName ?: ""
        val mode = deepLinkUri.mode ?: ""

        // Without POST parameters the URL is loaded directly, otherwise it is posted
        handler.load(mapOf("formName" to formName, "mode" to mode), intent)
                .composeScheduler(schedulerRx2)
                .subscribe({
                    if (it.urlParams == null) {
                        webView.loadUrl(it.url)
                    } else {
                        webView.postUrl(it.url, it.urlParams!!)
                    }
                }, {
                    // A failure is only logged, and no URL is loaded into the WebView.
                    Timber.e(it)
                })
                .addDisposableKt()

    }

    companion object {
        private const val EXTRA_EPIC_WEBVIEW_ID = "extra_epic_webview_id"

        @JvmStatic
        fun newInstance(context: Context, parsedJson: EpicWebViewParameters): Intent {
            return Intent(context, FlowEpicWebViewActivity::class.java).apply {
                putExtra(EXTRA_EPIC_WEBVIEW_ID, parsedJson)
                putExtra("mode_key", parsedJson.mode)
            }
        }
    }

    /**
     * Lets navigation code launch this screen as a FlowActivity value that delegates to
     * newInstance.
     */
    data class Flow(
            val parsedJson: EpicWebViewParameters
    ) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return newInstance(
                    context,
                    parsedJson
            )
        }
    }

}
