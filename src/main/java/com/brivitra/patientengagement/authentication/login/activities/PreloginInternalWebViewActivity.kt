/*
 * Shows a PreloginInternalWebViewFragment inside a themed activity. getWebViewIntent packs the
 * options into intent extras, and lazy properties read them back with defaults. onCreate adds the
 * fragment and applies the login theme to the bars and layout. The close menu item finishes the
 * activity, and onResume also finishes it when a deep link is pending.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * Activity for PreLogin In-App internal webview
 */
internal class PreloginInternalWebViewActivity : PreloginActivity() {

    companion object {
        private const val URL_KEY = "URL_KEY"
        private const val ORG_ID_KEY = "ORG_ID_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"
        private const val LOGIN_THEME_KEY = "LOGIN_THEME_KEY"
        const val DOWNLOAD_MANAGER_URI_KEY = "DOWNLOAD_MANAGER_URI_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val IS_ROOT_WEB_VIEW_KEY = "IS_ROOT_WEB_VIEW_KEY"

        @JvmStatic
        @JvmOverloads
        fun getWebViewIntent(context: Context?,
                             url: String?,
                             allowedHosts: Array<String?>?,
                             isPreLoginExtensibility: Boolean,
                             orgId: String?,
                             loginTheme: LoginTheme,
                             downloadManagerUri : Uri? = null,
                             isRootWebView: Boolean = true) : Intent {
            // The url itself is appended to the allowed list, and a null list becomes just the
            // url, so ["a.com"] with url "b.com" gives ["a.com", "b.com"].
            val allowedHostsArray = allowedHosts?.plus(url) ?: arrayOf(url)
            return Intent(context, PreloginInternalWebViewActivity::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(ORG_ID_KEY, orgId)
                .putExtra(IS_PRELOGIN_EXTENSIBILITY, isPreLoginExtensibility)
                .putExtra(ALLOWED_HOSTS_KEY, allowedHostsArray)
                .putExtra(LOGIN_THEME_KEY, loginTheme)
                .putExtra(DOWNLOAD_MANAGER_URI_KEY, downloadManagerUri)
                .putExtra(IS_ROOT_WEB_VIEW_KEY, isRootWebView)
        }
    }

    private val url by lazy {
        intent
            ?.getStringExtra(URL_KEY)
    }

    private val orgId by lazy {
        intent
            ?.getStringExtra(ORG_ID_KEY)
    }

    /**
     * A missing or unreadable theme extra falls back to a default LoginTheme, so theming calls
     * below always have an object.
     */
    private val loginTheme: LoginTheme by lazy {
        intent
            ?.getSerializableExtraCompat(LOGIN_THEME_KEY, LoginTheme::class.java)
            ?: LoginTheme()
    }

    /**
     * Falls back to an empty array when the extra is missing.
     */
    private val allowedHosts by lazy {
        intent?.getStringArrayExtra(ALLOWED_HOSTS_KEY) ?: arrayOf()
    }

    /**
     * Defaults to false when the extra is absent.
     */
    private val isPreloginExtensibility by lazy {
        intent?.getBooleanExtra(IS_PRELOGIN_EXTENSIBILITY, false) ?: false
    }

    private var webFragment: PreloginInternalWebViewFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_login_prelogin_webview_activity)

        if (webFragment == null) {
            // The root-web-view flag is read directly from the intent here and defaults to true,
            // matching the getWebViewIntent default.
            webFragment = PreloginInternalWebViewFragment.newInstance(url,
                allowedHosts,
                isPreloginExtensibility,
                intent?.getBooleanExtra(IS_ROOT_WEB_VIEW_KEY, true) ?: true,
                orgId,
                loginTheme).also {
                // replace swaps out whatever fragment is in the container, and commit applies the
                // transaction asynchronously.
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.wp_prelogin_webview_container, it)
                    .commit()
            }
        }

        //Set styles based on loginTheme
        setActionBarColor(loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR),
            loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR)
        )
        // Runs after setActionBarColor, so the overridden setTitle wraps this empty title in the
        // bar text color.
        title = ""
        with(SystemBarsUtils) { applyBrandedBackgroundsWithTheme(
            findViewById(R.id.wp_sudo_status_bar),
            findViewById(R.id.wp_sudo_action_bar),
            findViewById(R.id.wp_root_component_view),
            findViewById(R.id.wp_main_layout_view),
            findViewById(R.id.wp_prelogin_webview_container),
            loginTheme) }
        SystemBarsUtils.applyStatusBarTheme(this, loginTheme)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Inflates only when the close item is absent, so repeated menu creation does not add a
        // second close item.
        if(menu.findItem(R.id.wp_mychartweb_close)==null)
        {
            menuInflater.inflate(R.menu.wp_mychart_close, menu)
            val mychartWebClose = menu.findItem(R.id.wp_mychartweb_close)

            // The same button color tints either the text label or the icon, depending on the
            // branch.
            val tintColor = loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_BUTTON_COLOR)

            // For extensibility, update the cancel button's icon/text with a branded "Login" string
            if (isPreloginExtensibility) {
                // Clearing the icon makes the item show its text title instead.
                mychartWebClose.icon = null
                val spannableTitle = SpannableString(getString(R.string.wp_login_login_button))
                // Flags of 0 are passed here, unlike the inclusive flags used for the action bar
                // title.
                spannableTitle.setSpan(
                    ForegroundColorSpan(tintColor),
                    0,
                    spannableTitle.length,
                    0
                )
                mychartWebClose.title = spannableTitle

            } else {
                val icon = mychartWebClose.icon
                // The icon drawable is tinted, then assigned back to the item.
                UiUtil.tintDrawable(icon, tintColor)
                mychartWebClose.icon = icon
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.wp_mychartweb_close) {
            // Closing the item finishes the activity, and super still runs afterwards for any
            // further handling.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // If no deep link component is registered, resuming does nothing extra.
        val deepLinkManager = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java) ?: return
        // A pending deep link makes this web view finish whenever it resumes.
        if (deepLinkManager.getPendingDeepLink() != null) {
            finish()
        }
    }
}
