// Pre-login in-app browser page: a WebView that stays on the allowed hosts and hands other links to the device's browser.
package com.brivitra.patientengagement.authentication.login.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.login.models.LoginTheme

internal class PreloginInternalWebViewFragment : Fragment() {

    companion object {
        private const val URL_KEY = "URL_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val IS_ROOT_WEB_VIEW_KEY = "IS_ROOT_WEB_VIEW_KEY"
        private const val ORG_ID_KEY = "ORG_ID_KEY"
        private const val LOGIN_THEME_KEY = "LOGIN_THEME_KEY"

        /**
         * Everything is kept in the arguments bundle, so it survives recreation; this fragment
         * itself reads only the URL and the allowed hosts.
         */
        fun newInstance(url: String?, allowedHosts: Array<String>, isPreloginExtensibility: Boolean,
                        isRootWebView: Boolean, orgId: String?, loginTheme: LoginTheme) =
            PreloginInternalWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putStringArray(ALLOWED_HOSTS_KEY, allowedHosts)
                    putBoolean(IS_PRELOGIN_EXTENSIBILITY, isPreloginExtensibility)
                    putBoolean(IS_ROOT_WEB_VIEW_KEY, isRootWebView)
                    putString(ORG_ID_KEY, orgId)
                    putSerializable(LOGIN_THEME_KEY, loginTheme)
                }
            }
    }

    private var webView: WebView? = null

    /** A link stays in the page only when its host is one of the allowed hosts (or the host of an allowed URL). */
    private fun isAllowed(uri: Uri): Boolean {
        // A URI without a host, such as a mailto: link, is never allowed, so it goes to an outside
        // app.
        val host = uri.host ?: return false
        return arguments?.getStringArray(ALLOWED_HOSTS_KEY).orEmpty().any { allowed ->
            val allowedHost = Uri.parse(allowed).host ?: allowed
            host.equals(allowedHost, ignoreCase = true)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(inflater.context)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning false lets the WebView load the allowed link itself.
                if (isAllowed(request.url)) return false
                // Links off the allowed hosts open outside the app.
                startActivity(Intent(Intent.ACTION_VIEW, request.url))
                return true
            }
        }
        webView = view
        // On recreation the saved history and page are restored rather than reloading the start
        // URL; with a null URL, nothing is loaded.
        if (savedInstanceState != null) {
            view.restoreState(savedInstanceState)
        } else {
            arguments?.getString(URL_KEY)?.let { view.loadUrl(it) }
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes into the same bundle that onCreateView later passes to restoreState.
        webView?.saveState(outState)
    }

    override fun onDestroyView() {
        // The reference is cleared after destroy so that a later onSaveInstanceState does not
        // touch a destroyed WebView.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
