/*
 * The in-app web page screen: loads DhWebViewParams.url in a WebView under the library toolbar
 * (title, optional subtitle, up navigation, and the toolbar progress bar while pages load).
 * Navigation goes through DhWebViewClient; back goes back in the page history first.
 */
package com.ixlato.lib.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.ixlato.lib.component.toolbar.DhToolbarHelper

class DhWebViewActivity : AppCompatActivity() {

    /**
     * Set in onCreate only after the params are read. onSaveInstanceState checks isInitialized
     * because onCreate can finish before this is set.
     */
    private lateinit var webView: WebView
    private lateinit var toolbarHelper: DhToolbarHelper

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dh_webview_activity)
        // Without params there is nothing to load, so the screen finishes at once and the rest of
        // setup is skipped.
        val params = readParams() ?: run {
            finish()
            return
        }

        toolbarHelper = DhToolbarHelper(this)
            .setToolbarAsSupportActionBar()
            .setNavigationSetAsUp(true, DhToolbarHelper.DefaultUpNavigationListenerFragments(this))
            .setTitle(params.title)
        toolbarHelper.toolbar.subtitle = params.subTitle
        // When logoNavOn is false, the toolbar logo gets no click listener.
        if (!params.logoNavOn) toolbarHelper.setLogoNavigationListener(null)

        // Cookies are cleared before any page loads, so the first request goes out without earlier
        // session cookies.
        if (params.clearSessions) CookieManager.getInstance().removeAllCookies(null)

        webView = findViewById(R.id.dhWebViewActivityWebView)!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = DhWebViewClient(this, toolbarHelper.progressView)
        // Registered with this activity as its lifecycle owner, so the callback goes away when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })
        // A fresh start loads the URL. After recreation, the WebView's saved page and history are
        // restored instead of loading again.
        if (savedInstanceState == null) webView.loadUrl(params.url) else webView.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::webView.isInitialized) webView.saveState(outState)
    }

    /**
     * The toolbar helper gets the first chance at each menu item, up navigation included.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        toolbarHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    private fun readParams(): DhWebViewParams? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the typed getParcelableExtra is used; older versions use the untyped
            // one. Both give null when the extra is missing.
            intent.getParcelableExtra(EXTRA_PARAMS, DhWebViewParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_PARAMS)
        }

    companion object {
        private const val EXTRA_PARAMS = "extra_dh_web_view_params"

        @JvmStatic
        fun getLaunchIntent(context: Context, params: DhWebViewParams): Intent =
            Intent(context, DhWebViewActivity::class.java).putExtra(EXTRA_PARAMS, params)

        /**
         * This overload adds FLAG_ACTIVITY_NEW_TASK so it can be started from a non-Activity
         * context; the params-only overload doesn't add it.
         */
        @JvmStatic
        fun getLaunchIntent(context: Context, url: String, title: String?, subTitle: String?): Intent =
            getLaunchIntent(context, DhWebViewParams(url = url, title = title, subTitle = subTitle))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
