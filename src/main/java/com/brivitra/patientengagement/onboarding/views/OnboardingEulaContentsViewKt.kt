/*
 * Picks which bundled EULA asset name to use and draws a legal-contents screen with a page in a
 * WebView above a primary button and a return button. Asset selection lists the app's root assets
 * and prefers a name with the current locale's suffix. It falls back to the default locale's name
 * only when the application component reports fingerprint enabled. The screen shares one loaded
 * flag with LoadingWebViewClient, which hides the spinner once the page finishes.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.onboarding.R

/**
 * Returns a base asset name without its extension; findBrandingEulaAsset sets the order of
 * preference.
 */
internal fun getEulaFileName(context: Context): String {
    return findBrandingEulaAsset(context)
}

/**
 * Opens OnboardingEulaContentsView with USE_PRIVACY_URL false; startPrivacyActivity differs only
 * by passing true.
 */
fun startEulaActivity(context: Context) {
    val eulaIntent = Intent(context, OnboardingEulaContentsView::class.java)
    eulaIntent.putExtra("USE_PRIVACY_URL", false)
    context.startActivity(eulaIntent)
}

fun startPrivacyActivity(context: Context) {
    val eulaIntent = Intent(context, OnboardingEulaContentsView::class.java)
    eulaIntent.putExtra("USE_PRIVACY_URL", true)
    context.startActivity(eulaIntent)
}

private const val defaultEulaName = "branding_EULA"

/**
 * English keeps the base name unchanged; any other language adds an underscore and its uppercased
 * code, so a language coded "fr" turns branding_EULA into branding_EULA_FR.
 */
private fun appendLocaleSuffix(eulaName: String, locale: PELocale): String {
    var name = eulaName
    if (locale.language != Language.english) {
        name += "_" + locale.language.code.uppercase()
    }
    return name
}

private fun findBrandingEulaAsset(context: Context): String {
    // The three early returns give the plain base name when the application component, the asset
    // manager or the root asset listing is unavailable.
    val appApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) as IApplicationComponentAPI?
        ?: return defaultEulaName
    val assetsAllOfThem = context.assets ?: return defaultEulaName
    val assets = assetsAllOfThem.list("") ?: return defaultEulaName
    val eulaAssets = ArrayList<String>()
    // Matches any asset name beginning with the base name, so extensions are allowed and the
    // checks below compare each name without its extension.
    assets.filterTo(eulaAssets) { it.startsWith(defaultEulaName) }
    val currentLocale = LocaleUtil.currentPELocale()
    // For English the localized name equals the base name, so the first check below then just
    // tests for the base asset.
    var finalEulaName = appendLocaleSuffix(defaultEulaName, currentLocale)
    val fallbackLocale = LocaleUtil.defaultLocale()
    val fallbackEulaName = appendLocaleSuffix(defaultEulaName, fallbackLocale)

    // Prefer a localized EULA document, if possible.
    if (!eulaAssets.isEmpty() && eulaAssets.any { it.substringBeforeLast('.') == finalEulaName }) {
        // With assets branding_EULA.html and branding_EULA_FR.html and a current language coded
        // "fr", this returns branding_EULA_FR, without the extension.
        return finalEulaName
    }

    // Otherwise, if allowed, use the EULA for the default locale.
    if (appApi.isFingerprintEnabled && !eulaAssets.isEmpty() && eulaAssets.any { it.substringBeforeLast('.') == fallbackEulaName }) {
        // Reached only when fingerprint is enabled and the current locale's asset is missing;
        // otherwise a missing localized asset goes straight to the base name.
        return fallbackEulaName
    }

    return defaultEulaName
}

@Composable
fun OnboardingLegalContentsComposeView(
        isAcknowledge: Boolean,
        eulaName: String?,
        onAccept: (Context) -> Unit,
        onAcknowledge: (Context) -> Unit,
        onReturn: (Context) -> Unit
) {
    val context = LocalContext.current
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        var showWebView by remember { mutableStateOf(false) }
        // LoadingWebViewClient writes this state: true when a page finishes and false when one
        // starts. remember keeps the same state object across recompositions, so the client and
        // the spinner check below use the same state.
        val pageLoaded = remember { mutableStateOf(false) }
        showWebView = maxWidth > minHeight

        Column(modifier = Modifier.fillMaxSize()) {
            // Web contents area:
            Box(modifier = Modifier.weight(1f, true)) {
                // The factory runs only when the view is first created, so the client and eulaName
                // are fixed then, and a later eulaName does not reload. eulaName goes straight to
                // loadUrl, so it must be a loadable URL. When it is null nothing loads and the
                // spinner stays.
                AndroidView(factory = {
                    WebView(context).apply {
                        focusable = View.NOT_FOCUSABLE
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true

                        webViewClient = LoadingWebViewClient(pageLoaded)

                        if (eulaName != null) {
                            loadUrl(eulaName)
                        }
                    }
                })

                // Show a spinner until the page has finished loading.
                if (!pageLoaded.value) {
                    CircularProgressIndicator(modifier = Modifier
                            .size(64.dp)
                            .align(Alignment.Center))
                }
            }

            // The buttons are built once in this factory, so isAcknowledge and the callbacks
            // captured here keep their values from creation time.
            AndroidView(
                factory = { buttonContext ->
                    CoreButtonSet(buttonContext).apply {
                        setForceVerticalOrientation(true)
                        setEqualWidth(true)

                        val buttonType = CoreButton.ButtonType.STANDARD

                        val primaryButton = CoreButton(buttonContext)
                        primaryButton.setType(buttonType)
                        // isAcknowledge picks both this label and, in the click listener, whether
                        // onAcknowledge or onAccept runs.
                        primaryButton.setText(buttonContext.getString(if (isAcknowledge) R.string.wp_onboarding_acknowledge_button_text else R.string.wp_onboarding_accept_button))
                        primaryButton.setPriority(ButtonPriority.PRIMARY)
                        primaryButton.setTone(ButtonTone.POSITIVE)
                        primaryButton.setOnClickListener {
                            if (isAcknowledge) {
                                onAcknowledge(buttonContext)
                            } else {
                                onAccept(buttonContext)
                            }
                        }
                        addView(primaryButton)

                        val returnButton = CoreButton(buttonContext)
                        returnButton.setType(buttonType)
                        returnButton.setText(buttonContext.getString(R.string.wp_onboarding_return_button))
                        returnButton.setPriority(ButtonPriority.SECONDARY)
                        returnButton.setTone(ButtonTone.NEUTRAL)
                        // The return button calls onReturn with the button's context whatever the
                        // value of isAcknowledge.
                        returnButton.setOnClickListener { onReturn(buttonContext) }
                        addView(returnButton)
                    }
                },
                modifier = Modifier
                        .height(IntrinsicSize.Min)
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .padding(horizontal = 16.dp)
            )
        }
    }
}
