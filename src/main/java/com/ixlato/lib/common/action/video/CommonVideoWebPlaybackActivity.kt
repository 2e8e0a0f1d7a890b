/*
 * Shows a video page full screen in a WebView, taking either a URL or raw HTML from a parcelable
 * extra. The companion builds the launch intent, and Flow carries the params and hands them to
 * that same builder. onCreate reads the params lazily. It loads the link first, falls back to the
 * HTML, and finishes when both are empty. The lifecycle callbacks forward pause, resume, and state
 * save and restore to the WebView, which onCreate assigns, so they rely on onCreate having run
 * first.
 */
package com.ixlato.lib.common.action.video

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ixlato.lib.common.action.R
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.webview.DhWebViewClient
import timber.log.Timber

class CommonVideoWebPlaybackActivity : AppCompatActivity() {
    data class Flow(private val params: CommonVideoWebPlayerParams) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent = getLaunchIntent(context, params)
    }

    /**
     * Read only on the main thread, hence no locking. It throws IllegalArgumentException when the
     * intent is missing or holds no params under EXTRA_PARAMS, on either API branch.
     */
    private val params: CommonVideoWebPlayerParams by lazy(LazyThreadSafetyMode.NONE) {
        intent?.let {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                it.getParcelableExtra(EXTRA_PARAMS, CommonVideoWebPlayerParams::class.java)
            else
                @Suppress("DEPRECATION")
                it.getParcelableExtra(EXTRA_PARAMS) as? CommonVideoWebPlayerParams
                    ?: throw IllegalArgumentException("Error need to pass in VideoWebPlayerParams"))
        } ?: (throw IllegalArgumentException("Error need to pass in VideoWebPlayerParams"))
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout extends under the status bar, and the transparent status bar color below lets
        // the WebView background show through.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.common_action_video_web_activity)
        webView = findViewById(R.id.commonActionVideoWebActivityWebView)!!

        webView.settings.javaScriptEnabled = true
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_action_video_background))
        webView.webViewClient = DhWebViewClient(this, null)
        // The link wins over the HTML. For example, params with both set load the link and ignore
        // the HTML.
        params.link.let {
            if (!it.isNullOrEmpty()) {
                webView.loadUrl(it)
            } else {
                params.html.let { html ->
                    if (!html.isNullOrEmpty()) {
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
                    } else {
                        Timber.e("Error displaying WebView Video the link and html are null: $params")
                        // Reached when link and html are both null or empty, so the screen closes
                        // instead of staying blank.
                        finish()
                    }
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, so webView is already assigned here.
        webView.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }

    companion object {
        /**
         * The same key is written by getLaunchIntent and read by the params delegate, so the two
         * stay matched.
         */
        private const val EXTRA_PARAMS = "extra_video_params"

        fun getLaunchIntent(
            context: Context,
            params: CommonVideoWebPlayerParams,
        ): Intent =
            Intent(context, CommonVideoWebPlaybackActivity::class.java).putExtra(EXTRA_PARAMS, params)
    }
}
